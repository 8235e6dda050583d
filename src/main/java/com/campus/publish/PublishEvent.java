package com.campus.publish;
// SKELETON: behaviour comes with its owner's issue

public class PublishEvent {

	public boolean mFlagSuccess = true;
	public String mFlagType;
	public String mFailureMsg;
	public PublishModel friend;

	public PublishEvent(String flagType) {
		this.mFlagType = flagType;
	}

	public PublishEvent(int praiseCount, String flagType) {
		this.mFlagType = flagType;
	}

	public PublishEvent(PublishModel friend, String flagType) {
		this.friend = friend;
		this.mFlagType = flagType;
	}
}
