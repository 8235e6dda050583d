/*
 * One contact group and its people. children starts as an empty list, so it is never null, and
 * getChildren returns that live list, which ContactsAdapter counts and indexes directly while
 * addChild appends in order.
 */
package com.campus.conmon;

import java.util.ArrayList;

/** A contact group of an emergency plan with its people (ContactsActivity, ContactsAdapter). */
public class ContactStruct {

	private String groupCode;
	private String groupName;
	private ArrayList<ContacPserson> children = new ArrayList<ContacPserson>();

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<ContacPserson> getChildren() {
		return children;
	}

	public void addChild(ContacPserson child) {
		children.add(child);
	}
}
