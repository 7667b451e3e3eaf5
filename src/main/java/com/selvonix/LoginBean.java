/*
 * Holds the user id and password of one login request as plain strings; both stay null until they
 * are set.
 */
package com.selvonix;

/**
 * E-mail and password of a login request.
 */
public class LoginBean {

	private String userId;
	private String passWord;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
