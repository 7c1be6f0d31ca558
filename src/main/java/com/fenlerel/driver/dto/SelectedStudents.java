/*
 * Adds a drop point, student name and student time to the Model superclass, each a plain string
 * with a getter and setter.
 */
package com.fenlerel.driver.dto;

import com.fenlerel.driver.models.Model;

public class SelectedStudents extends Model {
	/**
	 * All three start null, and nothing here formats or checks them.
	 */
	private String mDropPoint;
	private String mStudentName;
	private String mStudentTime;

	public String getmDropPoint() {
		return mDropPoint;
	}

	public void setmDropPoint(String mDropPoint) {
		this.mDropPoint = mDropPoint;
	}

	public String getmStudentName() {
		return mStudentName;
	}

	public void setmStudentName(String mStudentName) {
		this.mStudentName = mStudentName;
	}

	public String getmStudentTime() {
		return mStudentTime;
	}

	public void setmStudentTime(String mStudentTime) {
		this.mStudentTime = mStudentTime;
	}
}
