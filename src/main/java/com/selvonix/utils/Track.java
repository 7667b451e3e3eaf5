/*
 * Plain data holder for one activity record: step count, time, calories, heart rate, velocity,
 * mode and date, plus challenge-related identifiers, dates and status kept as strings. Four
 * constructors fill different subsets of the fields, and setters fill the rest. Only the
 * eleven-argument constructor sets id, and equals compares by id alone.
 */
package com.selvonix.utils;

public class Track {

	/**
	 * Only the eleven-argument constructor and setId assign this. Because equals looks at nothing
	 * else, Tracks built by the other constructors all compare equal at id 0 until setId is
	 * called.
	 */
	private long id;
	private long steps;
	private long time; 
	private double calories; 
	private double hr; 
	private String userId; 
	private double velocity; 
	private String mode; 
	private String date;
	private String startDate;
	private String endDate;
	private String status;
	private String isUpdated;
	private String challengeIdentifier;
	private String rc_id;
	private String participation_date;
	private String participation_end_date;
	/**
	 * Held as text, unlike the long steps field; nothing in this class converts between the two.
	 */
	private String currentSteps;
	
	public String getCurrentSteps() {
		return currentSteps;
	}

	public void setCurrentSteps(String currentSteps) {
		this.currentSteps = currentSteps;
	}

	public String getParticipation_date() {
		return participation_date;
	}

	public void setParticipation_date(String participation_date) {
		this.participation_date = participation_date;
	}

	public String getParticipation_end_date() {
		return participation_end_date;
	}

	public void setParticipation_end_date(String participation_end_date) {
		this.participation_end_date = participation_end_date;
	}

	public String getRc_id() {
		return rc_id;
	}

	public void setRc_id(String rc_id) {
		this.rc_id = rc_id;
	}

	/**
	 * No constructor takes sid, so it is set only through setSid.
	 */
	private String sid;
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getChallengeIdentifier() {
		return challengeIdentifier;
	}

	public void setChallengeIdentifier(String challengeIdentifier) {
		this.challengeIdentifier = challengeIdentifier;
	}

	public String getIsUpdated() {
		return isUpdated;
	}

	public void setIsUpdated(String isUpdated) {
		this.isUpdated = isUpdated;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Track(){
		
	}
	
	/**
	 * Sets id, status and challengeIdentifier as well as the activity values. The start and end
	 * dates, isUpdated, rc_id and the participation fields stay null.
	 */
	public Track(long id, long steps, long time, double calories, double hr, String userId, double velocity, String mode, String date,String status,String challengeIdentifier){
		this.id = id;
		this.steps = steps;
		this.time = time;
		this.calories = calories;
		this.hr = hr;
		this.userId = userId;
		this.velocity = velocity;
		this.mode = mode;
		this.date= date;
		this.status= status;
		this.challengeIdentifier=challengeIdentifier;
	}

/**
 * Leaves id at 0, and every date, status and challenge string except date stays null.
 */
public Track(long steps, long time, double calories, double hr, String userId, double velocity, String mode, String date){
		this.steps = steps;
		this.time = time;
		this.calories = calories;
		this.hr = hr;
		this.userId = userId;
		this.velocity = velocity;
		this.mode = mode;
		this.date= date;
	}

/**
 * Takes every field except id and sid, and stores rcId in rc_id.
 */
public Track(long steps, long time, double calories, double hr, String userId, double velocity, String mode, String date,String startDate,String endDate,String status,String isUpdated,String challengeIdentifier,String rcId,String participation_date,String participation_end_date,String currentSteps){
	this.steps = steps;
	this.time = time;
	this.calories = calories;
	this.hr = hr;
	this.userId = userId;
	this.velocity = velocity;
	this.mode = mode;
	this.date= date;
	this.startDate = startDate;
	this.endDate = endDate;
	this.status= status;
	this.isUpdated = isUpdated;
	this.challengeIdentifier=challengeIdentifier;
	this.rc_id= rcId;
	this.participation_date = participation_date;
	this.participation_end_date = participation_end_date;
	this.currentSteps=currentSteps;
		
	}

	public String getDate() {
	return date;
}

public void setDate(String date) {
	this.date = date;
}
	/**
	 * hr and calories each have two setters. An int argument picks setHr(int) and a long argument
	 * picks setCalories(long). Each overload widens its argument to double on store, so the kept
	 * value is the same whichever one runs.
	 */
	public void setHr(double hr) {
	this.hr = hr;
}

public void setCalories(double calories) {
	this.calories = calories;
}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSteps() {
		return steps;
	}

	public void setSteps(long steps) {
		this.steps = steps;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(long calories) {
		this.calories = calories;
	}

	public double getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	
	public double getVelocity() {
		return velocity;
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public boolean equals(Object obj)
    {
        //two Track objects are same if they have same id
        return this.id == ((Track)obj).getId(); 
    }
}
