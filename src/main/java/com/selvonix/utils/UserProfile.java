/*
 * Holds four text fields of a user's profile, each read and written through a plain getter and
 * setter with no checks, so any field stays null until it is set and a setter accepts null or
 * empty text as is.
 */
package com.selvonix.utils;

/**
 * The user's stored profile, as Constants.getUserProfile reads it from "user_registration".
 */
public class UserProfile {

	private String name;
	private String emailId;
	private String gender;
	private String fbId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
}
