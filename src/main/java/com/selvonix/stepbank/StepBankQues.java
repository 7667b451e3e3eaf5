/*
 * Holds one question as plain strings: its text, three options, an answer, and id, set and step
 * fields. Each field has a plain getter and setter, with no conversion or checks.
 */
package com.selvonix.stepbank;

public class StepBankQues {
	
	/**
	 * Every field starts as null and stays null until its setter runs, so any getter may return
	 * null.
	 */
	private String id;
	private String QID;
	private String QUESTION;
	private String optionA;
	private String optionB;
	private String optionC;
	/**
	 * ANSWER is a free string, and nothing in this class ties it to optionA, optionB or optionC.
	 */
	private String ANSWER;
	/**
	 * The step counts are kept as text, so callers must parse them before doing arithmetic.
	 */
	private String STEPS;
	private String SETNo;
	private String TOTAL_STEPS;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQID() {
		return QID;
	}
	public void setQID(String qID) {
		QID = qID;
	}
	public String getQUESTION() {
		return QUESTION;
	}
	public void setQUESTION(String qUESTION) {
		QUESTION = qUESTION;
	}
	public String getOptionA() {
		return optionA;
	}
	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}
	public String getOptionB() {
		return optionB;
	}
	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}
	public String getOptionC() {
		return optionC;
	}
	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}
	public String getANSWER() {
		return ANSWER;
	}
	public void setANSWER(String aNSWER) {
		ANSWER = aNSWER;
	}
	public String getSTEPS() {
		return STEPS;
	}
	public void setSTEPS(String sTEPS) {
		STEPS = sTEPS;
	}
	public String getSETNo() {
		return SETNo;
	}
	public void setSETNo(String sETNo) {
		SETNo = sETNo;
	}
	public String getTOTAL_STEPS() {
		return TOTAL_STEPS;
	}
	public void setTOTAL_STEPS(String tOTAL_STEPS) {
		TOTAL_STEPS = tOTAL_STEPS;
	}

}
