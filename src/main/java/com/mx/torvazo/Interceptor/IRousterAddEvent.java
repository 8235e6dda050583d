/*
 * Immutable friend-operation event. addFriend is the only kind, and ThirdActivity redraws its
 * contact tree on any such event.
 */
package com.mx.torvazo.Interceptor;

/**
 * 好友操作事件
 */
public class IRousterAddEvent {

	private RousterOperate mRousterOperate;

	public IRousterAddEvent(RousterOperate operate) {
		this.mRousterOperate = operate;
	}

	public RousterOperate getRousterOperate() {
		return mRousterOperate;
	}

	public enum RousterOperate {
		addFriend
	}
}
