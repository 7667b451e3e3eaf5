/*
 * Holds one gift record as plain strings, with a getter and setter for each of its fourteen fields
 * and no parsing or checks. Counts, ids, dates and price all stay text, so a caller has to convert
 * them before doing arithmetic or comparing them as numbers. A field left unset reads as null.
 */
package com.pritara.threemonthly;

public class GiftBean {
	private String giftId;
	private String giftName;
	private String giftCount;
	private String participantsCount;
	private String challengeTypeId;
	private String countryId;
	/**
	 * Dates are stored as text in whatever format the supplier gives, so ordering them depends on
	 * that format.
	 */
	private String addedDate;
	private String sponsorName;
	private String updatedDate;
	private String giftStats;
	private String imageName;
	/**
	 * The price is kept as text; any currency symbol or formatting passes through unchanged.
	 */
	private String price;
	private String sponsorLogo;
	private String tag;
	
	public String getGiftId() {
		return giftId;
	}
	public String getParticipantsCount() {
		return participantsCount;
	}
	public void setParticipantsCount(String participantsCount) {
		this.participantsCount = participantsCount;
	}
	public String getChallengeTypeId() {
		return challengeTypeId;
	}
	public void setChallengeTypeId(String challengeTypeId) {
		this.challengeTypeId = challengeTypeId;
	}
	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getAddedDate() {
		return addedDate;
	}
	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	public String getGiftStats() {
		return giftStats;
	}
	public void setGiftStats(String giftStats) {
		this.giftStats = giftStats;
	}
	public String getSponsorName() {
		return sponsorName;
	}
	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}
	public String getSponsorLogo() {
		return sponsorLogo;
	}
	/**
	 * The parameter name differs from the field, but the value goes straight into sponsorLogo.
	 */
	public void setSponsorLogo(String sponsor_logo) {
		this.sponsorLogo = sponsor_logo;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getGiftCount() {
		return giftCount;
	}
	public void setGiftCount(String giftCount) {
		this.giftCount = giftCount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
}
