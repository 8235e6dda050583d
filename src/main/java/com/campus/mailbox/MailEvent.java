/*
 * Mutable message object with public fields; senders read and set them directly.
 */
package com.campus.mailbox;

/**
 * EventBus message between the mailbox screens: "000" deleted from a list, "1" praise, "333" deleted in
 * the details (friend = the letter), "666" details closed (friend = the letter with its updated counts).
 * A failure carries mFailureMsg.
 */
public class MailEvent {

	/**
	 * Starts true, so a sender reporting failure must set it to false and fill mFailureMsg.
	 */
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

	/**
	 * Shares the given MailModel and does not copy it, so later changes to it are visible to
	 * receivers.
	 */
	public MailEvent(MailModel friend, String flagType) {
		this.friend = friend;
		this.mFlagType = flagType;
	}
}
