package com.mx.torvazo.Interceptor;

import com.mx.torvazo.model.StudyMessage;

import java.util.List;

/**
 * 新消息事件: StudyService stored messages that just arrived (already in NotifyMessageDb).
 */
public class INewMessageEvent {

	private List<StudyMessage> mMessages;

	public INewMessageEvent(List<StudyMessage> messages) {
		this.mMessages = messages;
	}

	public List<StudyMessage> getMessages() {
		return mMessages;
	}
}
