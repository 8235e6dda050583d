/*
 * Immutable roster-state signal. ThirdActivity branches on its type to show progress, end the
 * pull-to-refresh or just redraw.
 */
package com.mx.torvazo.Interceptor;

/**
 * 联系人列表事件
 * <p>
 * Type 0: the roster is loading. Type 1: the roster has been loaded. Type 2: the user's own
 * information changed. Subscribers treat any other value as "redraw".
 */
public class IRosterEvent {

	private int mType;

	public IRosterEvent(int type) {
		this.mType = type;
	}

	public int getType() {
		return mType;
	}
}
