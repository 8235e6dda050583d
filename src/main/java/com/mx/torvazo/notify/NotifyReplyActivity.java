package com.mx.torvazo.notify;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.ResourceReply;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.dj.bagui.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replies to a notice (extra "messageid", sent by "sendid"), 10 a page with "more" at the foot. Whoever
 * got the notice can reply here; for its sender (extra "ISMYSELF" true) the screen only lists the replies.
 */
public class NotifyReplyActivity extends BaseActivity {

	public static final String LIST_URL = "http://app.example/web/smsphoneshowback.action";
	public static final String REPLY_URL = "http://app.example/web/smsback.action";

	private String messageid, sendid, jid, token;
	private final List<String[]> replies = new ArrayList<String[]>();
	private int page = 1;
	private ResourceReply.ReplyAdapter adapter;
	private Button moreButton;
	private TextView emptyView;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_reply);
		messageid = getIntent().getStringExtra("messageid");
		sendid = getIntent().getStringExtra("sendid");
		jid = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");

		((TextView) findViewById(R.id.reply_title)).setText("回复");
		findViewById(R.id.reply_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getBooleanExtra("ISMYSELF", false)) {
			findViewById(R.id.reply_bar).setVisibility(View.GONE);
		}
		emptyView = (TextView) findViewById(R.id.reply_empty);
		input = (EditText) findViewById(R.id.reply_input);
		ListView list = (ListView) findViewById(R.id.reply_list);
		moreButton = new Button(this);
		moreButton.setText("加载更多");
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(page + 1);
			}
		});
		list.addFooterView(moreButton);
		adapter = new ResourceReply.ReplyAdapter(replies);
		list.setAdapter(adapter);
		findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		load(1);
	}

	private void load(final int p) {
		((MyApplication) getApplication()).getNetInterFace().getNotifyReplayList(LIST_URL, messageid,
				String.valueOf(p), token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						emptyView.setText("正在加载...");
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (p == 1) {
								replies.clear();
							}
							page = p;
							JSONArray array = json.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								replies.add(new String[] { PreferencesUtils.isNull(o, "username"),
										PreferencesUtils.isNull(o, "time"), PreferencesUtils.isNull(o, "content") });
							}
							adapter.notifyDataSetChanged();
							emptyView.setText(replies.isEmpty() ? "还没有回复" : "");
							int count = ResourceExplorerActivity.toInt(PreferencesUtils.isNull(json, "count"));
							moreButton.setVisibility(replies.size() < count ? View.VISIBLE : View.GONE);
						} catch (Exception e) {
							emptyView.setText("加载失败");
						}
					}
				});
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入评论!", Toast.LENGTH_SHORT).show();
			return;
		}
		((MyApplication) getApplication()).getNetInterFace().getNotifyReplay(REPLY_URL, messageid, sendid, jid, text,
				token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							if ("true".equals(PreferencesUtils.isNull(new JSONObject(result), "type"))) {
								Toast.makeText(NotifyReplyActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
								input.setText("");
								load(1);
								return;
							}
						} catch (Exception e) {
							// reported below
						}
						Toast.makeText(NotifyReplyActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
