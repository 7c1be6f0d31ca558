/*
 * Holds one student's record: ids, contacts, names with localised variants, address and area,
 * pickup time, class details, status, display and swipe flags, an identification id, an admission
 * number and an int SafeHandsTocken. Every field has a plain getter and setter. toString builds a
 * one-line summary of a subset of the fields.
 */
package com.fenlerel.driver.dto;

import com.fenlerel.driver.models.StudentNameLocaleModel;

import java.util.List;

public class StudentDetails {

	private String Id;

	private String ClassId;

	/**
	 * Contact and PrimaryContact start as "", while StudentName, Gender, Address and the other
	 * plain strings without defaults start null.
	 */
	private String Contact = "";

	private String PrimaryContact = "";

	private String StudentName;

	/**
	 * List of StudentNameLocaleModel entries kept alongside StudentName; like Area_locale, it is
	 * null until set.
	 */
	private List<StudentNameLocaleModel> StudentName_locale;

	private String Gender;

	private String Address;

	private String Area;

	private List<StudentNameLocaleModel> Area_locale;

	private String Time;

	private String Standard;

	private String Section;

	private String RollNo;

	private String Status;

	/**
	 * A boxed Boolean, so it is null until set; unboxing it to boolean before that throws
	 * NullPointerException.
	 */
	private Boolean isShowOff;

	/**
	 * IsSwiped and swiped are separate fields: IsSwiped starts null, swiped starts false, and each
	 * has its own getter and setter.
	 */
	private Boolean IsSwiped;

	private String IdentificationId = "";

	private String AdmissionNumber = "";

	private Boolean swiped=false;

	/**
	 * Starts at 0 and is printed by toString.
	 */
	private int SafeHandsTocken = 0;

	/**
	 * Primitive, so it is false until setChecked runs; toString leaves it out.
	 */
	private boolean isChecked;

	public int getSafeHandsTocken() {
		return SafeHandsTocken;
	}

	public void setSafeHandsTocken(int safeHandsTocken) {
		SafeHandsTocken = safeHandsTocken;
	}

	public String getPrimaryContact() {
		return PrimaryContact;
	}

	public void setPrimaryContact(String primaryContact) {
		PrimaryContact = primaryContact;
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getStandard() {
		return Standard;
	}

	public void setStandard(String standard) {
		Standard = standard;
	}

	public String getSection() {
		return Section;
	}

	public void setSection(String section) {
		Section = section;
	}

	public String getRollNo() {
		return RollNo;
	}

	public void setRollNo(String rollNo) {
		RollNo = rollNo;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getIdentificationId() {
		return IdentificationId;
	}

	public void setIdentificationId(String identificationId) {
		IdentificationId = identificationId;
	}

	public Boolean getSwiped() {
		return swiped;
	}

	public void setSwiped(Boolean swiped) {
		this.swiped = swiped;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public Boolean getIsShowOff() {
		return isShowOff;
	}

	public void setIsShowOff(Boolean isShowOff) {
		this.isShowOff = isShowOff;
	}

	public Boolean getIsSwiped() {
		return IsSwiped;
	}

	public void setIsSwiped(Boolean isSwiped) {
		IsSwiped = isSwiped;
	}

	public List<StudentNameLocaleModel> getStudentName_locale() {
		return StudentName_locale;
	}

	public void setStudentName_locale(List<StudentNameLocaleModel> studentName_locale) {
		StudentName_locale = studentName_locale;
	}

	public List<StudentNameLocaleModel> getArea_locale() {
		return Area_locale;
	}

	public void setArea_locale(List<StudentNameLocaleModel> area_locale) {
		Area_locale = area_locale;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public String getAdmissionNumber() {
		return AdmissionNumber;
	}

	public void setAdmissionNumber(String admissionNumber) {
		AdmissionNumber = admissionNumber;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	@Override
	public String toString() {
		// Prints Id, StudentName, Gender, Address, Contact, Area, Time, Status, isShowOff,
		// IsSwiped, SafeHandsTocken and IdentificationId, the last under the label QRCode. Null
		// fields print as the text null. ClassId, PrimaryContact, Standard, Section, RollNo,
		// AdmissionNumber, the locale lists, swiped and isChecked are left out.
		return "{" +
				"Id:" + Id +
				"Name:" + StudentName +
				"Gender:" + Gender +
				"\tAddress:" + Address +
				"\tContactNumber:" + Contact +
				"\tArea:" + Area +
				"\tPickupTime:" + Time +
				"\tStatus:" + Status +
				"\tisShowOff:" + isShowOff +
				"\tIsSwiped:" + IsSwiped +
				" SafeHandsTocken:" + SafeHandsTocken +
				"\tQRCode:" + IdentificationId +
				'}';
	}
}
