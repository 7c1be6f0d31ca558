/*
 * Carries the result StudentIdsParser builds: student ids joined with commas, and an update flag
 * it sets to 1 when ids were present, else 0.
 */
package com.fenlerel.driver.models;

public class ArrivalAlertsModel extends Model {

    private String StudentIds;
    private int Update;

    public String getStudentIds() {
        return StudentIds;
    }

    public void setStudentIds(String studentIds) {
        StudentIds = studentIds;
    }

    public int getUpdateInfo() {
        return Update;
    }

    public void setUpdateInfo(int update) {
        Update = update;
    }
}
