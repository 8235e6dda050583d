/*
 * Inherits every step of SendMessageAsynEx, including the sender filling and the picture upload;
 * only getUrl differs, and doInBackground reads it when it posts.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyMessage;

/**
 * Sends a notify message (level 3, e.g. a picture notice) like SendMessageAsynEx, through the
 * message server's notify address (StudyApplication.POST_GROUP_MESSAGE_STRING).
 */
public class SendNotifyMessageAsyn extends SendMessageAsynEx {

	public SendNotifyMessageAsyn(Context context, StudyMessage message) {
		super(context, message);
	}

	@Override
	protected String getUrl() {
		return StudyApplication.POST_GROUP_MESSAGE_STRING;
	}
}
