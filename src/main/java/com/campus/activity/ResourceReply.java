package com.campus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.dj.bagui.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments on the resource of extra "resid" (RMS resPingJia_list, 10 a page, "more" at the foot) and a
 * box to add one (resPingJia_add); after a comment is taken the list starts again from page 1.
 */
public class ResourceReply extends BaseActivity {

	private String resId;
	private String token, userCode, userName, schoolId;
	private final List<String[]> replies = new ArrayList<String[]>();
	private int page = 1;
	private int allCount;
	private ReplyAdapter adapter;
	private Button moreButton;
	private TextView emptyView;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_reply);
		resId = getIntent().getStringExtra("resid");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		userName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		schoolId = PreferencesUtils.getSharePreStr(this, "UNITCODE");

		((TextView) findViewById(R.id.reply_title)).setText("评论");
		findViewById(R.id.reply_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		adapter = new ReplyAdapter(replies);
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
		((MyApplication) getApplication()).getNetInterFace().getResourceDescList(token, resId, String.valueOf(p),
				userCode, userName, "10", schoolId, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						emptyView.setText("正在加载...");
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (!"0".equals(PreferencesUtils.isNull(json, "result"))) {
								emptyView.setText("加载失败");
								return;
							}
							if (p == 1) {
								replies.clear();
							}
							page = p;
							allCount = ResourceExplorerActivity.toInt(PreferencesUtils.isNull(json, "allCount"));
							JSONArray array = json.getJSONArray("pingJias");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								replies.add(new String[] { PreferencesUtils.isNull(o, "userName"),
										PreferencesUtils.isNull(o, "time"), PreferencesUtils.isNull(o, "resDesc") });
							}
							adapter.notifyDataSetChanged();
							emptyView.setText(replies.isEmpty() ? "还没有评论" : "");
							moreButton.setVisibility(replies.size() < allCount ? View.VISIBLE : View.GONE);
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
		((MyApplication) getApplication()).getNetInterFace().getResourceAddDesc(token, resId, userCode, userName,
				schoolId, text, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							if ("0".equals(PreferencesUtils.isNull(new JSONObject(result), "result"))) {
								Toast.makeText(ResourceReply.this, "评论成功!", Toast.LENGTH_SHORT).show();
								input.setText("");
								load(1);
								return;
							}
						} catch (Exception e) {
							// reported below
						}
						Toast.makeText(ResourceReply.this, "评论失败!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** Rows of {who, when, text} in webview_reply_item; NotifyReplyActivity shows its replies the same way. */
	public static class ReplyAdapter extends BaseAdapter {
		private final List<String[]> rows;

		public ReplyAdapter(List<String[]> rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(parent.getContext(), R.layout.webview_reply_item, null);
			}
			String[] row = rows.get(position);
			((TextView) view.findViewById(R.id.reply_item_name)).setText(row[0]);
			((TextView) view.findViewById(R.id.reply_item_time)).setText(row[1]);
			((TextView) view.findViewById(R.id.reply_item_content)).setText(row[2]);
			return view;
		}
	}
}
