/*
 * Holds an employee profile: name and contact fields, vehicle number, id, token, school name,
 * school coordinates and three feature flags. Most fields have a getter and setter. SchoolName,
 * Coordinates and DelayParentRoutePushNotification have only getters, so they get their values
 * from outside these accessors.
 */
package com.fenlerel.driver.dto;

import com.google.gson.internal.LinkedTreeMap;

public class EmpInfo {

	private String FirstName;
	private String Mobile;
	private String MiddleName;
	private String LastName;
	private String Email;
	private String VehicleNumber;
	private String Id;
	private String Token;
	private String SchoolName;
	/**
	 * A Gson LinkedTreeMap, the map type Gson uses for JSON objects, so its entries are untyped;
	 * getSchoolCoordinates hands it out only as Object.
	 */
	private LinkedTreeMap Coordinates;

	private boolean AttendanceEnabled;

	private boolean DelayParentRoutePushNotification;

	private boolean IsStartRouteAtAnyTime;

	/**
	 * Reads AttendanceEnabled, a primitive, so it is false until set.
	 */
	public boolean isAttendance() {
		return AttendanceEnabled;
	}

	public void setAttendance(boolean attendance) {
		AttendanceEnabled = attendance;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getMiddleName() {
		return MiddleName;
	}

	public void setMiddleName(String middleName) {
		MiddleName = middleName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getVehicleNumber() {
		return VehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		VehicleNumber = vehicleNumber;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public Object getSchoolCoordinates() {
		return Coordinates;
	}

	public boolean isDelayParentPushEnabled() {
		return DelayParentRoutePushNotification;
	}

	/**
	 * Starts false, as do the other two flags, because all three are primitive booleans.
	 */
	public boolean isStartRouteAtAnyTime() {
		return IsStartRouteAtAnyTime;
	}

	public void setStartRouteAtAnyTime(boolean startRouteAtAnyTime) {
		IsStartRouteAtAnyTime = startRouteAtAnyTime;
	}
}
