package com.mx.torvazo.studyforum;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.model.ServerSubscriptionItem;

import java.util.List;

public class StudyForum {

	public StudyForum(Context context, AsyEvent asyEvent, MyApplication app) {
	}

	public StudyForum(Context context, AsyEvent asyEvent) {
		this(context, asyEvent, null);
	}

	public void loadStudyForumList(String modelcode, String newstr, String startId, String num, String type,
			String probTypeId) {
	}

	public void loadStudyForumDiscuss(String newstr, String startId, String num, String probId) {
	}

	public void SearchStudyForumList(String modelcode, String content, String startId) {
	}

	public void asyExcuePraise(String probid, String replyid) {
	}

	public void asyExcueDel(String probid, String replyid) {
	}

	public void getServerList(List<ServerSubscriptionItem> parents, List<ServerSubscriptionItem> allChildren) {
	}
}
