/*
 * Wraps one pull-to-refresh state (start, success, failure or update success) in an object whose
 * state is set at construction and can later be replaced through setmType.
 */
package com.campus.mailbox;

public class MailNotice {
	/**
	 * 下拉刷新状态
	 */
	public static enum eFriendCircleStatus {
		// 开始 成功 失败 更新成功
		downStart, downSuccess, downFailure, updateSuccess
	}

	private eFriendCircleStatus mType;

	public eFriendCircleStatus getmType() {
		return mType;
	}

	public void setmType(eFriendCircleStatus mType) {
		this.mType = mType;
	}

	public MailNotice(eFriendCircleStatus type) {
		this.mType = type;
	}
}
