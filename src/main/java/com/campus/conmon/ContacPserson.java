/*
 * Plain holder of one person in a contact group: setters fill it field by field, and
 * ContactsAdapter reads the name and phone getters for each person row.
 */
package com.campus.conmon;

/** One person of an emergency-plan contact group (ContactsActivity). */
public class ContacPserson {

	private boolean userChecked;
	private String userCode;
	private String userName;
	private String userPhone;

	public void setUserChecked(boolean userChecked) {
		this.userChecked = userChecked;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
