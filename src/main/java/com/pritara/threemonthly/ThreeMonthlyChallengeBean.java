/*
 * Plain holder for one three-monthly challenge row, with one getter and setter per field and
 * nothing parsed or checked, so any caller that needs a number or a date must convert the string
 * itself.
 */
package com.pritara.threemonthly;

/**
 * Holder for one three-monthly challenge row. Every value is kept as the string received.
 */
public class ThreeMonthlyChallengeBean {
	/**
	 * All six fields start as null until their setter runs, and each setter stores null or empty
	 * text unchanged.
	 */
	private String id,start_date,end_date,winners,no_of_steps,status;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getWinners() {
		return winners;
	}
	public void setWinners(String winners) {
		this.winners = winners;
	}
	public String getNo_of_steps() {
		return no_of_steps;
	}
	public void setNo_of_steps(String no_of_steps) {
		this.no_of_steps = no_of_steps;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
