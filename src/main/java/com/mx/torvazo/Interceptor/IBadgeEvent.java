/*
 * Immutable pair of tab index and count. It is posted on EventBus, for example by SecondActivity
 * as IBadgeEvent(2, unread) after each reload.
 */
package com.mx.torvazo.Interceptor;

/**
 * 角标事件: a page tells the tab shell how many unread items it has. index 1 is the first tab's
 * badge, 2 the second's (the messages page); count 0 hides the badge. MainTabControl passes it to
 * MainTabActivity.updateBadge.
 */
public class IBadgeEvent {

	private int mIndex;
	private int mCount;

	public IBadgeEvent(int index, int count) {
		this.mIndex = index;
		this.mCount = count;
	}

	public int getIndex() {
		return mIndex;
	}

	public int getCount() {
		return mCount;
	}
}
