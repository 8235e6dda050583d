/*
 * Each event carries one flag, plus the post where needed, from the screen that made the change to
 * the screens that refresh. Its fields are public and are set directly after construction.
 */
package com.campus.publish;

/**
 * EventBus message between the publish screens: "000" deleted from a list, "1" praise (mFlagSuccess
 * tells how it went), "333" deleted in the details (friend = the post), "666" details closed (friend =
 * the post with its updated counts). A failure carries mFailureMsg.
 */
public class PublishEvent {

	/**
	 * This defaults to success, so a sender reporting a failure has to clear it.
	 */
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
