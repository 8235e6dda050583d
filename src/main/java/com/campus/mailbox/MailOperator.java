package com.campus.mailbox;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;

public class MailOperator {

	public MailOperator(Context context, AsyEvent asyEvent, MyApplication app) {
	}

	public MailOperator(Context context, AsyEvent asyEvent) {
		this(context, asyEvent, null);
	}

	public void loadMailList(int status, String modelcode, String newstr, String startId, String num, String type,
			String questionTypeId) {
	}

	public void loadMailDiscuss(String newstr, String startId, String num, String probid) {
	}

	public void SearchMailList(String type, String modelcode, String content, String startId) {
	}

	public void asyExcuePraise(String probid, String replyid) {
	}

	public void asyExcueDel(String probid, String replyid) {
	}

	public void asyExcueDiscuss(String probid, String data, String resourcetype) {
	}

	public void asyExcueIssue(String modelcode, String data, String resourcetype, String probtitle,
			String probcontent, String probtype) {
	}
}
