/*
 * Plain holder posted through EventBus. Each constructor sets mFlagType plus at most one payload:
 * nothing, a praise count or a post.
 */
package com.mx.torvazo.studyforum;

/**
 * EventBus event of the forum screens. Codes: "000" deleted from a list, "0000"/"0" deleted in other
 * modes, "1" praise (with the new count), "333" deleted in the details screen, "666" details closed with
 * the updated post. mFlagSuccess false carries mFailureMsg.
 */
public class StudyForumEvent {

	/**
	 * Defaults to true, so a failure event must set this flag and mFailureMsg after construction.
	 */
	public boolean mFlagSuccess = true;
	public String mFlagType;
	public String mFailureMsg;
	public StudyForumModel friend;
	/**
	 * Stays 0 unless the count constructor is used.
	 */
	public int praiseCount;

	public StudyForumEvent(String flagType) {
		this.mFlagType = flagType;
	}

	public StudyForumEvent(int praiseCount, String flagType) {
		this.praiseCount = praiseCount;
		this.mFlagType = flagType;
	}

	public StudyForumEvent(StudyForumModel friend, String flagType) {
		this.friend = friend;
		this.mFlagType = flagType;
	}
}
