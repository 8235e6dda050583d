package com.campus.mailbox;
// SKELETON: behaviour comes with its owner's issue

public class MailEvent {

	public boolean mFlagSuccess = true;
	public String mFlagType;
	public String mFailureMsg;
	public MailModel friend;

	public MailEvent(String flagType) {
		this.mFlagType = flagType;
	}

	public MailEvent(int praiseCount, String flagType) {
		this.mFlagType = flagType;
	}

	public MailEvent(MailModel friend, String flagType) {
		this.friend = friend;
		this.mFlagType = flagType;
	}
}
