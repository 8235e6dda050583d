/*
 * Carries one operation on recent messages. It holds the action kind and, depending on the
 * constructor used, either the affected StudyMessage or a JID. Fields that a constructor does not
 * set stay null.
 */
package com.mx.torvazo.Interceptor;

import com.mx.torvazo.model.StudyMessage;

/**
 * recent消息操作事件
 *
 */
public class IMessageEvent {
	
	/**
	 * 操作的消息
	 */
	private StudyMessage mStudyMessage;
	
	/**
	 * 操作行为
	 */
	private eMsgExecution mType;
	
	/**
	 * 操作对象JID
	 */
	private String mJid;

	public IMessageEvent(StudyMessage message, eMsgExecution type){
		this.mStudyMessage = message;
		this.mType = type;
	}

	public IMessageEvent(String jid, eMsgExecution type){
		this.mType = type;
		this.mJid = jid;
	}

	public IMessageEvent(eMsgExecution type){
		this.mType = type;
	}

	public StudyMessage getMessage(){
		return mStudyMessage;
	}

	public eMsgExecution getType(){
		return mType;
	}

	public String getJid(){
		return mJid;
	}

	public enum eMsgExecution{
		on_read,
		on_del,
		on_clear
	}
}
