/*
 * Carries the registration values as plain strings, with no checks or conversion. Each getter
 * returns what its setter last stored, or null before that.
 */
package com.selvonix.registration;

/**
 * The details RegisterActivity sends to the registration service.
 */
public class RegistrationBean {

	private String name;
	private String passWord;
	/**
	 * The age and weight are text like every other field, so no number is parsed or range-checked
	 * here and empty text passes unchanged.
	 */
	private String age;
	private String sex;
	private String weight;
	private String hpNumber;
	private String email;
	private String region;
	/**
	 * Each getter and setter touches only its own field, so setting fbid or fbImage never fills
	 * name, email or image.
	 */
	private String fbid;
	private String image;
	private String fbImage;
	private String deviceToken;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHpNumber() {
		return hpNumber;
	}

	public void setHpNumber(String hpNumber) {
		this.hpNumber = hpNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getFbid() {
		return fbid;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFbImage() {
		return fbImage;
	}

	public void setFbImage(String fbImage) {
		this.fbImage = fbImage;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
