/*
 * Paged comment list with a send box. load(p) asks requestList for page p, and its callback either
 * replaces the rows (page 1) or appends them, then sets page and the footer's visibility. send
 * posts the text through requestAdd and reloads from page 1 on success. The request, the answer
 * keys, the success tests and noun are protected hooks, so a subclass reuses the paging and
 * sending over its own requests. All answers fill the shared replies list that ReplyAdapter shows.
 */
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
 * NotifyReplyActivity is this screen over other requests (the hooks below).
 */
public class ResourceReply extends BaseActivity {

	private String resId;
	private String userCode, userName, schoolId;
	/**
	 * Read once in onCreate, like the user fields, so every later request uses the values saved at
	 * that time.
	 */
	protected String token;
	/**
	 * Each entry is {who, when, text} in the order listKeys gives; the adapter holds this same
	 * list.
	 */
	private final List<String[]> replies = new ArrayList<String[]>();
	/**
	 * The last page that loaded successfully; the footer asks for page + 1.
	 */
	private int page = 1;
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

		((TextView) findViewById(R.id.reply_title)).setText(noun());
		findViewById(R.id.reply_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.reply_empty);
		input = (EditText) findViewById(R.id.reply_input);
		ListView list = (ListView) findViewById(R.id.reply_list);
		// The footer stays hidden until an answer shows that fewer rows are loaded than the total.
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

	/** What a reply is called: the title and the empty-list text. */
	protected String noun() {
		return "评论";
	}

	/** Asks for page p of the list. */
	protected void requestList(int p, HttpGetNetData.HttpGetInterFace callback) {
		((MyApplication) getApplication()).getNetInterFace().getResourceDescList(token, resId, String.valueOf(p),
				userCode, userName, "10", schoolId, callback);
	}

	/** Sends a reply. */
	protected void requestAdd(String text, HttpGetNetData.HttpGetInterFace callback) {
		((MyApplication) getApplication()).getNetInterFace().getResourceAddDesc(token, resId, userCode, userName,
				schoolId, text, callback);
	}

	/** The list answer's keys: the array, a row's {who, when, text}, the total. */
	protected String[] listKeys() {
		// Indexes used by load: 0 is the array, 1 to 3 are one row's fields, and 4 is the total
		// count.
		return new String[] { "pingJias", "userName", "time", "resDesc", "allCount" };
	}

	/** Whether a list answer is good. */
	protected boolean listOk(JSONObject json) {
		return "0".equals(PreferencesUtils.isNull(json, "result"));
	}

	/** Whether a reply was taken. */
	protected boolean sentOk(JSONObject json) {
		return "0".equals(PreferencesUtils.isNull(json, "result"));
	}

	private void load(final int p) {
		requestList(p, new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				emptyView.setText("正在加载...");
			}

			@Override
			public void onResult(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!listOk(json)) {
						emptyView.setText("加载失败");
						return;
					}
					// Page 1 replaces the list, as it does after sending, while later pages
					// append.
					if (p == 1) {
						replies.clear();
					}
					// Set only after a good answer, so after a failed "more" the page is unchanged
					// and the next tap asks for the same page again.
					page = p;
					String[] keys = listKeys();
					int allCount = ResourceExplorerActivity.toInt(PreferencesUtils.isNull(json, keys[4]));
					JSONArray array = json.getJSONArray(keys[0]);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						replies.add(new String[] { PreferencesUtils.isNull(o, keys[1]),
								PreferencesUtils.isNull(o, keys[2]), PreferencesUtils.isNull(o, keys[3]) });
					}
					adapter.notifyDataSetChanged();
					emptyView.setText(replies.isEmpty() ? "还没有" + noun() : "");
					// Example: with a total of 23, pages 1 and 2 give 20 rows, so the footer
					// stays; page 3 brings the count to 23 and hides it.
					moreButton.setVisibility(replies.size() < allCount ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					emptyView.setText("加载失败");
				}
			}
		});
	}

	private void send() {
		String text = input.getText().toString().trim();
		// Blank or spaces-only text is refused before any request is made.
		if (text.length() == 0) {
			Toast.makeText(this, "请输入评论!", Toast.LENGTH_SHORT).show();
			return;
		}
		requestAdd(text, new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				try {
					if (sentOk(new JSONObject(result))) {
						Toast.makeText(ResourceReply.this, "评论成功!", Toast.LENGTH_SHORT).show();
						input.setText("");
						// Reloading from page 1 replaces the rows and the paging state, so the new
						// comment appears in a fresh list.
						load(1);
						return;
					}
				} catch (Exception e) {
					// reported below
				}
				// Reached for an answer that fails sentOk or cannot be parsed; the input is kept
				// so the user can try again.
				Toast.makeText(ResourceReply.this, "评论失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Rows of {who, when, text} in webview_reply_item; NotifyReplyActivity shows its replies the same way. */
	public static class ReplyAdapter extends BaseAdapter {
		private final List<String[]> rows;

		public ReplyAdapter(List<String[]> rows) {
			// Kept by reference, not copied: the owner changes the list and then calls
			// notifyDataSetChanged.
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
				// Inflated only when no recycled row is given; a reused row has its three texts
				// overwritten.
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
