/*
 * Wraps a single eFriendCircleStatus value, given to the constructor and replaceable through
 * setmType; the enum has four states, and nothing here rejects null.
 */
package com.mx.torvazo.studyforum;

/**
 * Friend Circle Notice
 */
public class StudyForumNotice {
    public enum eFriendCircleStatus {
        downStart,
        downSuccess,
        downFailure,
        updateSuccess
    }

    private eFriendCircleStatus mType;

    public eFriendCircleStatus getmType() {
        return mType;
    }

    public void setmType(eFriendCircleStatus mType) {
        this.mType = mType;
    }

    public StudyForumNotice(eFriendCircleStatus type) {
        this.mType = type;
    }
}
