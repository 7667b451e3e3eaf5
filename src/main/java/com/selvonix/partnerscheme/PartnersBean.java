/*
 * Mutable holder for one listed request: the sender's name, id and picture URL plus the request
 * id. The fields are set separately because the two FQL replies in PartnerScheme fill different
 * ones. It also has a selected flag.
 */
package com.selvonix.partnerscheme;

public class PartnersBean {

	private  String sender_name,req_id, pic_big,sender_id;
	private boolean selected;

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Holds only the part before the first underscore. It stays null until setRequests matches the
	 * sender.
	 */
	public String getreq_Id() {
		return req_id;
	}

	public void setreq_Id(String req_id) {
		this.req_id = req_id;
	}
	
	public String getPic_big() {
		return pic_big;
	}

	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}
	
}
