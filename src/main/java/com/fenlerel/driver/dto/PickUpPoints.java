/*
 * Describes one pickup point by coordinates, landmark and point name, with localised names and a
 * checked flag. equals and hashCode use only coordinates, LandMark and PickPoint. Two points that
 * differ only in locale list or checked state therefore compare equal and hash alike, which keeps
 * the checked flag out of set and map lookups.
 */
package com.fenlerel.driver.dto;

import com.fenlerel.driver.models.StudentNameLocaleModel;

import java.util.ArrayList;
import java.util.List;

public class PickUpPoints {

	/**
	 * Starts as an empty list; equals compares lists element by element, in order.
	 */
	private List<Double> coordinates = new ArrayList<Double>();

	private String LandMark = "";

	private String PickPoint = "";

	private List<StudentNameLocaleModel> PickPoint_locale;

	private boolean isChecked = false;

	public List<Double> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Double> coordinates) {
		this.coordinates = coordinates;
	}

	public String getLandMark() {
		return LandMark;
	}

	public void setLandMark(String landMark) {
		LandMark = landMark;
	}

	public String getPickPoint() {
		return PickPoint;
	}

	public void setPickPoint(String pickPoint) {
		PickPoint = pickPoint;
	}

	public List<StudentNameLocaleModel> getPickPoint_locale() {
		return PickPoint_locale;
	}

	public void setPickPoint_locale(List<StudentNameLocaleModel> pickPoint_locale) {
		PickPoint_locale = pickPoint_locale;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	@Override
	public String toString() {
		// For a new object this gives {coordinates:[], LandMark:, PickPoint:}.
		return "{" +
				"coordinates:" + coordinates +
				", LandMark:" + LandMark + "" +
				", PickPoint:" + PickPoint + "" +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a
		// PickUpPoints.
		if (o == null || getClass() != o.getClass()) return false;

		PickUpPoints that = (PickUpPoints) o;

		if (coordinates != null ? !coordinates.equals(that.coordinates) : that.coordinates != null)
			return false;
		if (LandMark != null ? !LandMark.equals(that.LandMark) : that.LandMark != null)
			return false;
		return PickPoint != null ? PickPoint.equals(that.PickPoint) : that.PickPoint == null;

	}

	@Override
	public int hashCode() {
		// For a new object, the empty list hashes to 1, then 31*1+0 gives 31, then 31*31+0 gives
		// 961, since "" hashes to 0; a null field adds 0.
		int result = coordinates != null ? coordinates.hashCode() : 0;
		result = 31 * result + (LandMark != null ? LandMark.hashCode() : 0);
		result = 31 * result + (PickPoint != null ? PickPoint.hashCode() : 0);
		return result;
	}
}
