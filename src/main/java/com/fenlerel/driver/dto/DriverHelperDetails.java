/*
 * Data holder for a person's id, name parts, type, identification id and two separate swipe flags.
 */
package com.fenlerel.driver.dto;

public class DriverHelperDetails {

	private String Id;

	private String Name;

	private String FirstName;

	private String LastName;
	private String Type;
	/**
	 * Boxed, so it stays null until set, unlike swiped below, which starts false.
	 */
	private Boolean IsSwiped;
	private String IdentificationId;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}

	/**
	 * Reads FirstName; this field, LastName and IdentificationId have no setters here.
	 */
	public String getDriverFirstName() {
		return FirstName;
	}

	public String getDriverLastName() {
		return LastName;
	}

	public String getIdentificationId() {
		return IdentificationId;
	}

	private Boolean swiped=false;

	public Boolean getIsSwiped() {
		return IsSwiped;
	}

	public void setIsSwiped(Boolean isSwiped) {
		IsSwiped = isSwiped;
	}

	public Boolean getSwiped() {
		return swiped;
	}

	public void setSwiped(Boolean swiped) {
		this.swiped = swiped;
	}
}
