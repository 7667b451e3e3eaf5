/*
 * Carries one user's step bank record as strings: an id, the step balance, and counts of total,
 * attempted, correct and wrong questions. StepBankRedeem fills it either from the server's details
 * array or from the step redeem preferences, then displays it.
 */
package com.selvonix.stepbank;

public class UserStepBankBean {

	/**
	 * An id of "0" is what StepBankRedeem treats as having no stored record while offline. Unset
	 * fields stay null.
	 */
	private String id;
	/**
	 * Kept as text, so callers parse it before any arithmetic.
	 */
	private String steps;
	private String no_of_attempted_question;
	private String no_of_wrong_answers;
	private String no_of_currect_answers;
	private String total_questions;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSteps() {
		return steps;
	}
	public void setSteps(String steps) {
		this.steps = steps;
	}
	public String getNo_of_attempted_question() {
		return no_of_attempted_question;
	}
	public void setNo_of_attempted_question(String no_of_attempted_question) {
		this.no_of_attempted_question = no_of_attempted_question;
	}
	public String getNo_of_wrong_answers() {
		return no_of_wrong_answers;
	}
	public void setNo_of_wrong_answers(String no_of_wrong_answers) {
		this.no_of_wrong_answers = no_of_wrong_answers;
	}
	public String getNo_of_currect_answers() {
		return no_of_currect_answers;
	}
	public void setNo_of_currect_answers(String no_of_currect_answers) {
		this.no_of_currect_answers = no_of_currect_answers;
	}
	public String getTotal_questions() {
		return total_questions;
	}
	public void setTotal_questions(String total_questions) {
		this.total_questions = total_questions;
	}
	
	

}
