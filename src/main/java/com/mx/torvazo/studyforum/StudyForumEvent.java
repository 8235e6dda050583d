package com.mx.torvazo.studyforum;
// SKELETON: behaviour comes with its owner's issue

public class StudyForumEvent {

	public boolean mFlagSuccess = true;
	public String mFlagType;
	public String mFailureMsg;
	public StudyForumModel friend;

	public StudyForumEvent(String flagType) {
		this.mFlagType = flagType;
	}

	public StudyForumEvent(int praiseCount, String flagType) {
		this.mFlagType = flagType;
	}

	public StudyForumEvent(StudyForumModel friend, String flagType) {
		this.friend = friend;
		this.mFlagType = flagType;
	}
}
