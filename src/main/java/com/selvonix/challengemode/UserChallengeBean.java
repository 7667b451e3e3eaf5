/*
 * Plain holder for a finished challenge's result; MiniChallengeActivity.getChallengeBean sets
 * every field as text before the upload. No field is parsed or checked here, so each value arrives
 * exactly as its setter received it.
 */
package com.selvonix.challengemode;

/**
 * Result of a finished challenge as sent to the server by ServiceJsonParsers.sendChallengeDetails
 * (103). All values are kept as text.
 */
public class UserChallengeBean {

	/**
	 * Taken from the "uid" preference; it is empty when that preference is not stored.
	 */
	private String userId;
	private String countryId;
	/**
	 * The user_ctype preference as decimal text; type 4 is the only one that carries a gift id.
	 */
	private String challengeTypeId;
	/**
	 * The user_cid preference as decimal text, e.g. "2" for a paid attempt chosen in
	 * SelectChallenge.
	 */
	private String challengeId;
	/**
	 * Counted steps; when a win is re-sent on resume, this is the larger of the count and the
	 * target.
	 */
	private String finishedSteps;
	/**
	 * Text of a double from Utils.velocityCount, or "0.0" when no time has passed.
	 */
	private String velocity;
	private String heartRate;
	/**
	 * Calories with two decimals, e.g. "12.50", using a dot whatever the locale.
	 */
	private String calariesBurn;
	/**
	 * Seconds walked, as computed by getElapsedSeconds.
	 */
	private String sessionDuration;
	/**
	 * "Fantastic" for a win and "Not reached" for a loss.
	 */
	private String status;
	/**
	 * Start time plus the seconds walked, in "yyyy-MM-dd HH:mm:ss" form.
	 */
	private String hurdleTime;
	/**
	 * "0" when no sponsor code was verified.
	 */
	private String sponsorCode;
	private String rcID;
	/**
	 * Holds the stored start_time text unchanged, and endDate holds end_time the same way.
	 */
	private String participationDate;
	private String endDate;
	/**
	 * gift_id for challenge type 4, "0" for every other type.
	 */
	private String giftId;
	/**
	 * Not "0" only when user_cid is 2.
	 */
	private String transactionId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getChallengeTypeId() {
		return challengeTypeId;
	}

	public void setChallengeTypeId(String challengeTypeId) {
		this.challengeTypeId = challengeTypeId;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getFinishedSteps() {
		return finishedSteps;
	}

	public void setFinishedSteps(String finishedSteps) {
		this.finishedSteps = finishedSteps;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getCalariesBurn() {
		return calariesBurn;
	}

	public void setCalariesBurn(String calariesBurn) {
		this.calariesBurn = calariesBurn;
	}

	public String getSessionDuration() {
		return sessionDuration;
	}

	public void setSessionDuration(String sessionDuration) {
		this.sessionDuration = sessionDuration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHurdleTime() {
		return hurdleTime;
	}

	public void setHurdleTime(String hurdleTime) {
		this.hurdleTime = hurdleTime;
	}

	public String getSponsorCode() {
		return sponsorCode;
	}

	public void setSponsorCode(String sponsorCode) {
		this.sponsorCode = sponsorCode;
	}

	public String getRcID() {
		return rcID;
	}

	public void setRcID(String rcID) {
		this.rcID = rcID;
	}

	public String getParticipationDate() {
		return participationDate;
	}

	public void setParticipationDate(String participationDate) {
		this.participationDate = participationDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
