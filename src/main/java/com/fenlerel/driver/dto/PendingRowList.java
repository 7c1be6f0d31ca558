/*
 * Carries one route entry: start and end points and times, status, vehicle, driver and
 * organisation ids, pickup points, students, swipe records, helper details, and a set of flags and
 * zone settings. Most fields use plain getter and setter pairs that store and return the field
 * itself. Lists handed out are therefore the live lists, and changes to them show in this object.
 * String fields start as empty strings and the three lists built here start empty, but StudentIds,
 * StudentDetails and dateAndTimeInfo start null.
 */
package com.fenlerel.driver.dto;

import java.util.ArrayList;
import java.util.List;

public class PendingRowList {

	/**
	 * Because of the empty-string defaults, reading an unset text field gives "" rather than null,
	 * unless a setter stored null.
	 */
	private String RouteStartTime = "";

	private String RouteStartDate = "";

	private String StartPoint = "";

	private String EndPoint = "";

	private String Status = "";

	/**
	 * Unlike the lists built below, this starts null until setStudentIds is called.
	 */
	private ArrayList<String> StudentIds;

	private String message = "";

	/**
	 * Null until setDateAndTimeInfo runs; getDateAndTimeInfo returns null before that.
	 */
	private DateAndTimeInfo dateAndTimeInfo;

	private String DriverName = "";

	private String RouteNo = "";

	private String VehicleNumber = "";

	private String Mode = "";

	private String OrganizationId = "";

	private boolean IsActive;

	private String ReturnTime = "";

	private String VendorId = "";

	private String CreatedBy = "";

	private String DriverNumber = "";

	private String Id = "";

	private String EntryTime = "";
	private String DeviceId = "";
	/**
	 * Starts true, unlike most flags here, and stays true until setNewRequest(false) is called.
	 */
	private boolean newRequest = true;
	/**
	 * Also starts true, while IsPlotDropPoint below starts false.
	 */
	private boolean IsTripData = true;
	private boolean IsPlotDropPoint = false;

	/**
	 * Built empty so getPickUpPoints returns a list before any setter runs; setPickUpPoints
	 * replaces the list object rather than copying entries into it.
	 */
	private List<PickUpPoints> PickUpPoints = new ArrayList<PickUpPoints>();

	/**
	 * Separate from StudentDetails below: both hold StudentDetails objects, but this one starts
	 * empty and is read through getSwipeTrackRecords.
	 */
	private List<StudentDetails> swipeTrackRecords = new ArrayList<>();

	/**
	 * Starts null, so callers must check it before iterating until setStudentDetails has run.
	 */
	private List<StudentDetails> StudentDetails;


	/**
	 * Read and written through getDriversHelpers and setDriverHelpers, whose names differ from the
	 * field.
	 */
	private List<DriverHelperDetails> DriverHelperDetails = new ArrayList<>();

	private boolean IsDriverAttendanceEnabled = false;

	private boolean IsHelperAttendanceEnabled = false;

	private String PreviousStartTime = "";

	private String PreviousEndTime = "";

	private boolean IsNextRoute = false;

	private boolean CaptureStopPoints = false;

	private boolean CaptureUnNamedStopPoints = false;

    private boolean ReviewMode = false;

	/**
	 * Returns the same field as getCaptureStopPoints, so the two names are interchangeable.
	 */
	public boolean IsCaptureStopPointsEnabled() {
		return CaptureStopPoints;
	}

	/**
	 * Returns the same field as getCaptureUnNamedStopPointMode.
	 */
	public boolean IsCaptureUnNamedStopPointModeSet() {
		return CaptureUnNamedStopPoints;
	}

	/**
	 * This setter and setCaptureUnNamedStopPointMode write the fields that both getter names for
	 * each flag read.
	 */
	public void setCaptureStopPoints(boolean captureStopPoints) {
		CaptureStopPoints = captureStopPoints;
	}

	public void setCaptureUnNamedStopPointMode(boolean captureUnNamedStopPoints) {
		CaptureUnNamedStopPoints = captureUnNamedStopPoints;
	}

	public boolean getCaptureStopPoints(){
		return CaptureStopPoints;
	}

	public boolean getCaptureUnNamedStopPointMode(){
		return CaptureUnNamedStopPoints;
	}

	public boolean isNextRoute() {
		return IsNextRoute;
	}

	public void setNextRoute(boolean nextRoute) {
		IsNextRoute = nextRoute;
	}

	public String getPreviousStartTime() {
		return PreviousStartTime;
	}

	public void setPreviousStartTime(String previousStartTime) {
		PreviousStartTime = previousStartTime;
	}

	public String getPreviousEndTime() {
		return PreviousEndTime;
	}

	public void setPreviousEndTime(String previousEndTime) {
		PreviousEndTime = previousEndTime;
	}

	public boolean isPlotDropPoint() {
		return IsPlotDropPoint;
	}

	public void setPlotDropPoint(boolean plotDropPoint) {
		IsPlotDropPoint = plotDropPoint;
	}

	/**
	 * Returns the list itself, so adding to it changes this object.
	 */
	public List<StudentDetails> getSwipeTrackRecords() {
		return swipeTrackRecords;
	}


	public List<PickUpPoints> getPickUpPoints() {
		return PickUpPoints;
	}

	/**
	 * Stores the given list as is; passing null makes getDriversHelpers return null.
	 */
	public void setDriverHelpers(List<DriverHelperDetails> driverHelperDetails) {
		DriverHelperDetails = driverHelperDetails;
	}
	public List<DriverHelperDetails> getDriversHelpers() {
		return DriverHelperDetails;
	}

	public boolean getDriverAttendanceStatus() {
		return IsDriverAttendanceEnabled;
	}

	public void setDriverAttendanceStatus(boolean driverAttendenceStatus) {
		IsDriverAttendanceEnabled = driverAttendenceStatus;
	}

	public boolean getHelperAttendanceStatus() {
		return IsHelperAttendanceEnabled;
	}

	public void setHelperAttendanceStatus(boolean helperAttendenceStatus) {
		IsHelperAttendanceEnabled = helperAttendenceStatus;
	}

	public void setSwipeTrackRecords(List<StudentDetails> swipeTrackRecords) {
		this.swipeTrackRecords = swipeTrackRecords;
	}

	public void setPickUpPoints(List<PickUpPoints> pickUpPoints) {
		this.PickUpPoints = pickUpPoints;
	}


	public boolean isTripData() {
		// True unless setTripData(false) has run.
		return IsTripData;
	}

	public void setTripData(boolean tripData) {
		IsTripData = tripData;
	}


	public String getRouteStartDate() {
		return RouteStartDate;
	}

	public void setRouteStartDate(String routeStartDate) {
		RouteStartDate = routeStartDate;
	}

	public String getEndPoint() {
		return EndPoint;
	}

	public void setEndPoint(String endPoint) {
		EndPoint = endPoint;
	}

	public List<StudentDetails>  getStudentDetails() {
		return StudentDetails;
	}

	public void setStudentDetails(List<StudentDetails> lStudentDetails) {
		StudentDetails = lStudentDetails;
	}


	/**
	 * DriverNumber is also read and written by getDriveNumber and setDriveNumber, so both pairs
	 * see the same value.
	 */
	public String getDriverNumber() {
		return DriverNumber;
	}

	public void setDriverNumber(String driverNumber) {
		DriverNumber = driverNumber;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public boolean getNewRequest() {
		return newRequest;
	}

	public void setNewRequest(boolean newRequest) {
		this.newRequest = newRequest;
	}

	public DateAndTimeInfo getDateAndTimeInfo() {
		return dateAndTimeInfo;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	public String getRouteNo() {
		return RouteNo;
	}

	public void setRouteNo(String routeNo) {
		RouteNo = routeNo;
	}

	public String getVehicleNumber() {
		return VehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		VehicleNumber = vehicleNumber;
	}

	public String getMode() {
		return Mode;
	}

	public void setMode(String mode) {
		Mode = mode;
	}

	public String getOrganizationId() {
		return OrganizationId;
	}

	public void setOrganizationId(String organizationId) {
		OrganizationId = organizationId;
	}

	/**
	 * IsActive is primitive, so it is false until set and getIsActive never returns null.
	 */
	public boolean getIsActive() {
		return IsActive;
	}

	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}

	public String getReturnTime() {
		return ReturnTime;
	}

	public void setReturnTime(String returnTime) {
		ReturnTime = returnTime;
	}

	public String getVendorId() {
		return VendorId;
	}

	public void setVendorId(String vendorId) {
		VendorId = vendorId;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}

	/**
	 * Alias of getDriverNumber over the same field.
	 */
	public String getDriveNumber() {
		return DriverNumber;
	}

	public void setDriveNumber(String driveNumber) {
		DriverNumber = driveNumber;
	}

	public String getEntryTime() {
		return EntryTime;
	}

	public void setEntryTime(String entryTime) {
		EntryTime = entryTime;
	}

	public void setDateAndTimeInfo(DateAndTimeInfo dateAndTimeInfo) {
		this.dateAndTimeInfo = dateAndTimeInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRouteStartTime() {
		return RouteStartTime;
	}

	public void setRouteStartTime(String routeStartTime) {
		RouteStartTime = routeStartTime;
	}

	public String getStartPoint() {
		return StartPoint;
	}
	public void setStartPoint(String startPoint) {
		StartPoint = startPoint;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Returns the ArrayList itself, or null if it was never set.
	 */
	public ArrayList<String> getStudentIds() {
		return StudentIds;
	}

	public void setStudentIds(ArrayList<String> studentIds) {
		StudentIds = studentIds;
	}


	/**
	 * Fields from here down have getters but no setters in this class, so they keep these defaults
	 * unless filled from outside the accessors.
	 */
	private boolean SchoolZoneDetection = false;

	private boolean StartEndRouteWithPushMsg = false;
	/**
	 * The default gate radius, 100.0f, is one third of the 300.0f zone radius.
	 */
	private float SchoolZoneRadius = 300.0f;
	private float SchoolGateZoneRadius = 100.0f;
	/**
	 * Both dwell times share the default 900000 and are plain ints that their getters return
	 * unchanged.
	 */
	private int SchoolZoneDwellTime = 900000;
	private int SchoolGateZoneDwellTime = 900000;
	private String RouteEndTime = "";

	public boolean getZoneDetection() {
		return SchoolZoneDetection;
	}

	public boolean getStartEndRouteWithPush() {
		return StartEndRouteWithPushMsg;
	}

	public float getSchoolZoneRadius(){
		return SchoolZoneRadius;
	}

	public float getSchoolGateZoneRadius(){
		return SchoolGateZoneRadius;
	}

	public String getRouteEndTime() {
		return RouteEndTime;
	}

	public int getSchoolZoneDwellTime(){
		return SchoolZoneDwellTime;
	}

	public int getSchoolGateZoneDwellTime(){
		return SchoolGateZoneDwellTime;
	}

	private boolean AutoEndRouteAtSchool = false;

	public boolean getAutoEndRouteAtSchool() {
		return AutoEndRouteAtSchool;
	}

	/**
	 * ReviewMode, declared near the top, starts false and has both a getter and a setter.
	 */
	public boolean isReviewMode() {
		return ReviewMode;
	}

	public void setReviewMode(boolean reviewMode) {
		ReviewMode = reviewMode;
	}
}
