/*
 * Shows the current user's notices in a plain list. onCreate binds a SimpleAdapter to the shared
 * list, then posts the account name and stored token. The answer arrives in showNotices, which
 * rebuilds the list from scratch and toggles the empty text. Rows keep the order in which the
 * server sends them.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.mx.torvazo.StudyApplication;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息提醒
 * <p>
 * The notices for me: POST StudyApplication.GET_NOTIFY_URL with jid and token; the answer
 * {"ret":"true","list":[{id,title,content,sendname,sendtime}]} is shown newest first, as sent.
 */
public class NoticeActivity extends BaseActivity {

	private TextView tvEmpty;
	/**
	 * The SimpleAdapter keeps this exact list, so it must be changed in place and never replaced.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_list);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.res_start_notice);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// The "title", "from" and "content" keys of each map feed the three text views of the row
		// layout, in that order.
		adapter = new SimpleAdapter(this, list, R.layout.list_me_notice_item,
				new String[] { "title", "from", "content" },
				new int[] { R.id.tv_notice_title, R.id.tv_notice_from, R.id.tv_notice_content });
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jid",
				PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_USERNAME_KEY)));
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "EncodeStr")));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				showNotices(result);
			}
		}, this, false, params).execute(StudyApplication.GET_NOTIFY_URL);
	}

	private void showNotices(String result) {
		// Cleared first, so each answer replaces the rows instead of adding to them.
		list.clear();
		try {
			JSONObject json = new JSONObject(result);
			// A ret other than "true" is not reported: the list just stays empty and the empty
			// text shows. Only a parse failure shows the network message.
			if ("true".equals(Utils.isNull(json, "ret"))) {
				JSONArray rows = json.getJSONArray("list");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("title", Utils.isNull(row, "title"));
					// The sender and the send time are joined with two spaces; for example, sender
					// "A" and time "B" give "A  B".
					item.put("from", Utils.isNull(row, "sendname") + "  " + Utils.isNull(row, "sendtime"));
					item.put("content", Utils.isNull(row, "content"));
					list.add(item);
				}
			}
		} catch (Exception e) {
			// Rows parsed before the failure stay in the list.
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
		}
		// Runs on every path, so partial results and the empty state are always shown.
		adapter.notifyDataSetChanged();
		tvEmpty.setText(R.string.me_notice_empty);
		tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
