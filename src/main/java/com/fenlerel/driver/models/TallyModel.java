/*
 * Represents swipe records in two roles: the instance TallyParser returns is a container whose
 * mTallyModelModels list holds one TallyModel per reply element, and each entry carries an id,
 * student name, swipe type and time, RFID, a display flag and optional localized names. On the
 * container only the list is set; on entries the list stays null.
 */
package com.fenlerel.driver.models;

import java.util.ArrayList;

public class TallyModel extends Model {

    /**
     * Filled only on the outer container; null when the reply array is empty or parsing fails
     * partway.
     */
    private ArrayList<TallyModel> mTallyModelModels;
    private String Id;
    private String StudentName;
    /**
     * Defaults to false when a record has no toDisplay key, since the setter is then not called.
     */
    private boolean toDisplay;
    private String SwipeType;
    /**
     * Kept as the raw text from the reply; no time parsing happens here.
     */
    private String SwipeTime;
    private String RFID;
    /**
     * Null when StudentName_locale is missing or empty; otherwise one entry per locale object, in
     * reply order.
     */
    private ArrayList<StudentNameLocaleModel> studentNameLocaleModels;

    public ArrayList<TallyModel> getmTallyModelModels() {
        return mTallyModelModels;
    }

    public void setmTallyModelModels(ArrayList<TallyModel> mTallyModelModels) {
        this.mTallyModelModels = mTallyModelModels;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public boolean isToDisplay() {
        return toDisplay;
    }

    public void setToDisplay(boolean toDisplay) {
        this.toDisplay = toDisplay;
    }

    public String getSwipeType() {
        return SwipeType;
    }

    public void setSwipeType(String swipeType) {
        SwipeType = swipeType;
    }

    public String getSwipeTime() {
        return SwipeTime;
    }

    public void setSwipeTime(String swipeTime) {
        SwipeTime = swipeTime;
    }

    public String getRFID() {
        return RFID;
    }

    public void setRFID(String RFID) {
        this.RFID = RFID;
    }

    public ArrayList<StudentNameLocaleModel> getStudentNameLocaleModels() {
        return studentNameLocaleModels;
    }

    public void setStudentNameLocaleModels(ArrayList<StudentNameLocaleModel> studentNameLocaleModels) {
        this.studentNameLocaleModels = studentNameLocaleModels;
    }
}
