/*
 * Data holder for a recent trip's start date-time, start and end points, end time, id and date
 * info, each with a plain getter and setter.
 */
package com.fenlerel.driver.dto;

public class RecentTripRowList {

	/**
	 * All string fields start as "", so their getters return empty text rather than null until
	 * set.
	 */
	private String StartDateTime ="";
	
	private String StartPoint="";
	
	private String EndPoint="";
	
	private String EndTime="";
	
	private String _id="";

	/**
	 * The only field without a default, so it is null until setDateAndTimeInfo runs.
	 */
	private DateAndTimeInfo dateAndTimeInfo;
	
	public String getStartDateTime() {
		return StartDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		StartDateTime = startDateTime;
	}

	public String getStartPoint() {
		return StartPoint;
	}

	public void setStartPoint(String startPoint) {
		StartPoint = startPoint;
	}

	public String getEndPoint() {
		return EndPoint;
	}

	public void setEndPoint(String endPoint) {
		EndPoint = endPoint;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public DateAndTimeInfo getDateAndTimeInfo() {
		return dateAndTimeInfo;
	}

	public void setDateAndTimeInfo(DateAndTimeInfo dateAndTimeInfo) {
		this.dateAndTimeInfo = dateAndTimeInfo;
	}
	
}
