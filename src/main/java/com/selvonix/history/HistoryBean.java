/*
 * Holds one history record as plain strings, with one getter and setter per field. No value is
 * parsed, checked or converted, so callers must turn step counts, rates or dates into numbers
 * themselves. A field never set stays null.
 */
package com.selvonix.history;

public class HistoryBean {
	
	
	/**
	 * The fields from here to redusedSteps describe the record's challenge and its measured
	 * figures, all kept as text.
	 */
	private String challengeType;
	private String challenge;
	private String target;
	private String finishedSteps;
	private String statusTag;
	private String pending;
	private String velocity;
	private String heartRate;
	/**
	 * Accessor names keep the field spellings exactly (getCalariesBurn, getRedusedSteps), so
	 * renaming a field means renaming every caller too.
	 */
	private String calariesBurn;
	private String redusedSteps;

	/**
	 * The date and status fields below follow no fixed format here. Whatever string the setter
	 * receives is returned unchanged.
	 */
	private String remainingDays;
	private String participationDate;
	private String endDate;
	private String challengeStatus;
	private String hurdleEndTime;
	
	
	
	public String getHurdleEndTime() {
		return hurdleEndTime;
	}
	public void setHurdleEndTime(String hurdleEndTime) {
		this.hurdleEndTime = hurdleEndTime;
	}
	public String getChallengeType() {
		return challengeType;
	}
	public void setChallengeType(String challengeType) {
		this.challengeType = challengeType;
	}
	public String getChallenge() {
		return challenge;
	}
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getFinishedSteps() {
		return finishedSteps;
	}
	public void setFinishedSteps(String finishedSteps) {
		this.finishedSteps = finishedSteps;
	}
	public String getPending() {
		return pending;
	}
	public void setPending(String pending) {
		this.pending = pending;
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
	public String getRedusedSteps() {
		return redusedSteps;
	}
	public void setRedusedSteps(String redusedSteps) {
		this.redusedSteps = redusedSteps;
	}
	public String getRemainingDays() {
		return remainingDays;
	}
	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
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
	public String getChallengeStatus() {
		return challengeStatus;
	}
	public void setChallengeStatus(String challengeStatus) {
		this.challengeStatus = challengeStatus;
	}
	public String getStatusTag() {
		return statusTag;
	}
	public void setStatusTag(String statusTag) {
		this.statusTag = statusTag;
	}
	

}
