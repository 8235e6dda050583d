/*
 * Lists service accounts fetched once in onCreate and lets the user follow or unfollow each one.
 * onCreate posts jid, token and type to GET_PUSUB_STRING. showAccounts turns each answer row into
 * a string map in accounts, which PubsubAdapter draws. A row's button calls switchFocus, which
 * picks the follow or unfollow address from that row's current focus value. When the server
 * answers ret "true", switchFocus flips the value in the same map that the adapter reads. jid and
 * token are read from preferences in onCreate and reused for every request.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务号: the service accounts of the kind "nongye_type" ("0" every kind; the contacts header
 * asks for "001", "002", "003") with whether I follow each (StudyApplication.GET_PUSUB_STRING:
 * jid, token, type → {"ret":"true","list":[{jid,nickname,himg,signature,public_type,focus}]}).
 * A row's button follows (FOCUS_USER) or stops following (CANCEL_FOCUS_USER) the account: jid,
 * node (the account), token → {"ret":"true"}. Extra "title" (default: the shortcut rows give
 * none).
 */
public class ContactPubsubActivity extends BaseActivity {

	/**
	 * One options object serves every row. It shows the same placeholder head while loading, for
	 * an empty URL and on failure, and caches images in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_subscribe)
			.showImageForEmptyUri(R.drawable.head_subscribe).showImageOnFail(R.drawable.head_subscribe).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private String jid;
	private String token;
	private TextView tvEmpty;
	private List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	private PubsubAdapter adapter = new PubsubAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? getString(R.string.modules_pubsub_title) : title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
		jid = PreferencesUtils.getSharePreStr(this, "account_username");
		// The token stored under "EncodeStr" is sent with both the list request and every follow
		// request.
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jid", jid));
		params.add(new BasicNameValuePair("token", token));
		// The type comes straight from the intent extra, with no default applied here.
		params.add(new BasicNameValuePair("type", getIntent().getStringExtra("nongye_type")));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				showAccounts(result);
			}
		}, this, false, params).execute(StudyApplication.GET_PUSUB_STRING);
	}

	private void showAccounts(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A ret other than "true" returns before the adapter and the empty text are touched.
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return;
			}
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject row = list.getJSONObject(i);
				Map<String, String> account = new HashMap<String, String>();
				// Each map holds exactly these five keys, read as strings through isNull; other
				// fields of the row are dropped.
				for (String key : new String[] { "jid", "nickname", "himg", "signature", "focus" }) {
					account.put(key, PreferencesUtils.isNull(row, key));
				}
				accounts.add(account);
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setText(R.string.modules_no_pubsubs);
		// The empty text shows only when no account at all has been parsed.
		tvEmpty.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Follows the account, or stops following it; the row changes when the server agrees. */
	private void switchFocus(final Map<String, String> account, final Button button) {
		// A focus of "1" means the account is followed. Any other value, including an empty one,
		// counts as not followed, so the tap sends a follow request.
		final boolean following = "1".equals(account.get("focus"));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jid", jid));
		params.add(new BasicNameValuePair("node", account.get("jid")));
		params.add(new BasicNameValuePair("token", token));
		// The button stays disabled until the answer arrives, so the same button cannot send a
		// second request before the first one returns.
		button.setEnabled(false);
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				button.setEnabled(true);
				try {
					JSONObject json = new JSONObject(result);
					if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
						// Only the local flag is flipped. getView derives the button label from
						// focus, so redrawing is enough to update it.
						account.put("focus", following ? "0" : "1");
						adapter.notifyDataSetChanged();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This message is reached both on a ret other than "true" and on a parse error.
				PreferencesUtils.showMsg(ContactPubsubActivity.this, getString(R.string.modules_failed));
			}
		}, this, false, params).execute(following ? StudyApplication.CANCEL_FOCUS_USER : StudyApplication.FOCUS_USER);
	}

	private class PubsubAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound completely, including a new click listener bound to this
			// position's map, so a reused view acts on the account it now shows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_pubsub_item, parent, false);
			}
			final Map<String, String> account = accounts.get(position);
			ImageLoader.getInstance().displayImage(account.get("himg"),
					(ImageView) convertView.findViewById(R.id.iv_head), options);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(account.get("nickname"));
			((TextView) convertView.findViewById(R.id.tv_desc)).setText(account.get("signature"));
			final Button focus = (Button) convertView.findViewById(R.id.btn_focus);
			focus.setText("1".equals(account.get("focus")) ? R.string.modules_cancel_focus : R.string.modules_focus);
			focus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFocus(account, focus);
				}
			});
			return convertView;
		}
	}
}
