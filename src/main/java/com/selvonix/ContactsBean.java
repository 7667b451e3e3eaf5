package com.selvonix;

import android.net.Uri;

/**
 * One phone number from the contacts list. id is the row's list index as text; a null picture
 * shows the placeholder.
 */
public class ContactsBean {

	private String contactName, contactNumber, id;
	private Uri contactPic;
	private boolean selected;

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public Uri getContactPic() {
		return contactPic;
	}

	public void setContactPic(Uri contactPic) {
		this.contactPic = contactPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
