package com.fenlerel.driver.dto;

/**
 * The texts a trip row shows for its time: day of month, month, weekday, hour, minute, zone and
 * slot, already formatted by the caller.
 */
public class DateAndTimeInfo {

	private String day;
	private String month;
	private String weekday;
	private String hour;
	private String min;
	private String zone;
	private String slot;

	public DateAndTimeInfo(String day, String month, String weekday, String hour, String min, String zone, String slot) {
		this.day = day;
		this.month = month;
		this.weekday = weekday;
		this.hour = hour;
		this.min = min;
		this.zone = zone;
		this.slot = slot;
	}

	public String getDay() {
		return day;
	}

	public String getMonth() {
		return month;
	}

	public String getWeekday() {
		return weekday;
	}

	public String getHour() {
		return hour;
	}

	public String getMin() {
		return min;
	}

	public String getZone() {
		return zone;
	}

	public String getSlot() {
		return slot;
	}
}
