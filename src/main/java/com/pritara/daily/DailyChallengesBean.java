/*
 * Holds one challenge row. getDailyChallengeBean fills it field by field from JSON, the selection
 * screen caches it in the database, and its values are shown on labels and stored in preferences.
 * Every value is kept as a String, so steps and points are concatenated into label text as
 * received, and any field never set stays null.
 */
package com.pritara.daily;

public class DailyChallengesBean {
	/**
	 * getDailyChallengeBean sets these fields, each only when its key is present and not null.
	 * Steps and reward points feed the row labels and popup, while sid feeds the eligibility
	 * request and id is recorded as rc_id.
	 */
	private String id,countryId,sid,challenge_type_id,no_of_steps,no_of_days,reward_points,discount_item,date,status;
	/**
	 * getDailyChallengeBean never sets these fields, so they stay null unless a caller uses their
	 * setters.
	 */
	private String image_name,points,gift_name,walker_type,challenge_sub_type,discount,percentage;
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public String getGift_name() {
		return gift_name;
	}
	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getImage_name() {
		return image_name;
	}
	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getChallenge_sub_type() {
		return challenge_sub_type;
	}
	public void setChallenge_sub_type(String challenge_sub_type) {
		this.challenge_sub_type = challenge_sub_type;
	}
	public String getWalker_type() {
		return walker_type;
	}
	public void setWalker_type(String walker_type) {
		this.walker_type = walker_type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getChallenge_type_id() {
		return challenge_type_id;
	}
	public void setChallenge_type_id(String challenge_type_id) {
		this.challenge_type_id = challenge_type_id;
	}
	public String getNo_of_steps() {
		return no_of_steps;
	}
	public void setNo_of_steps(String no_of_steps) {
		this.no_of_steps = no_of_steps;
	}
	public String getNo_of_days() {
		return no_of_days;
	}
	public void setNo_of_days(String no_of_days) {
		this.no_of_days = no_of_days;
	}
	public String getReward_points() {
		return reward_points;
	}
	public void setReward_points(String reward_points) {
		this.reward_points = reward_points;
	}
	public String getDiscount_item() {
		return discount_item;
	}
	public void setDiscount_item(String discount_item) {
		this.discount_item = discount_item;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
