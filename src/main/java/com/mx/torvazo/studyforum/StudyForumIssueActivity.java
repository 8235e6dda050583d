/*
 * Reuses MailIssueActivity's screen. init runs the parent's setup first and then relabels the
 * title and hint by the "flagFrom" extra. onClick takes over only the question type row and hands
 * every other view to the parent. issueOperator gives the parent a MailOperator aimed at the
 * forum's save and reply endpoints.
 */
package com.mx.torvazo.studyforum;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.mailbox.MailIssueActivity;
import com.campus.mailbox.MailOperator;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.dj.bagui.R;

/**
 * 发布问题 / 回复帖子: MailIssueActivity's screen, posting to STUDYFORUM_*, titled for the
 * forum; a new question ("PhotographActivity") shows the question type row, which opens
 * StudyForumTypeSearchActivity (its result 300 sets the type).
 */
public class StudyForumIssueActivity extends MailIssueActivity {

	@Override
	public void init() {
		super.init();
		// Only "PhotographActivity" means a new question; any other or missing flag means a reply.
		boolean ask = "PhotographActivity".equals(getIntent().getStringExtra("flagFrom"));
		((TextView) findViewById(R.id.content_info)).setText(ask ? "提问" : "回复");
		((EditText) findViewById(R.id.textcontent)).setHint(ask ? "描述你的问题……" : "回复内容……");
		// The type row and its divider are shown only for a question, starting with a placeholder
		// label.
		if (ask) {
			findViewById(R.id.rl_questionType).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_spline).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_question_name)).setText("请选择");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.rl_questionType) {
			super.onClick(v);
			return;
		}
		// Sent with an empty "subType" extra and request code 300.
		startActivityForResult(new Intent(this, StudyForumTypeSearchActivity.class).putExtra("subType", ""), 300);
	}

	@Override
	protected MailOperator issueOperator(AsyEvent event) {
		return new MailOperator(this, event).postTo(StudyApplication.STUDYFORUM_SAVE, StudyApplication.STUDYFORUM_REPLAYSAVE);
	}
}
