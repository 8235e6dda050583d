/*
 * Searches users on the server and lets the user open a result's card or send that user a friend
 * request. A tap on search trims the key and, if it is not empty, starts a SearchTask. The task
 * posts token, jid and key, parses the "list" array off the main thread, then swaps the results
 * into mResults and redraws on the main thread. ResultAdapter draws mResults, and each row's add
 * button calls addFriend for that row's contact. addFriend checks the in-memory friends group
 * before building and sending the type 200 request.
 */
package com.mx.dj.bagui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.group.ImageAsy;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds users by account, name or mobile number (StudyApplication.SEARCH_USER_STRING: token, jid,
 * key; answer {"ret","list":[contact]}). A found user opens its card; "add" sends that user a
 * friend request (a type 200 message whose note is "my jid,my name,my head") unless we are friends
 * already. An empty search is refused.
 */
public class SearchRousterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;
	private TextView mEmptyView;
	private ImageAsy mImageAsy;
	private ResultAdapter mAdapter;
	/**
	 * Holds the last search's results. It is read by the adapter, by the item click (position to
	 * contact) and by the row buttons, and it is only replaced in onPostExecute, which runs on the
	 * main thread.
	 */
	private final List<StudyRouster> mResults = new ArrayList<StudyRouster>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_rouster);
		mImageAsy = new ImageAsy(this, R.drawable.head_boy);
		mEditText = (EditText) findViewById(R.id.search_edit);
		mEmptyView = (TextView) findViewById(R.id.search_empty);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.search_list);
		mAdapter = new ResultAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchRousterActivity.this, RousterCardActivity.class);
				intent.putExtra("rouster", mResults.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_btn:
			String key = mEditText.getText().toString().trim();
			// The key is trimmed first, so a key of only spaces is refused too.
			if (key.length() == 0) {
				PreferencesUtils.showMsg(this, getString(R.string.contacts_search_empty));
				return;
			}
			// Each search runs a new task, since an AsyncTask instance can be executed only once.
			new SearchTask().execute(key);
			break;
		}
	}

	/**
	 * Looks only in the ROUSTER_ID group that KernerHouse holds in memory. If that group is
	 * absent, every user counts as a stranger and the request is sent.
	 */
	private boolean isFriend(String jid) {
		StudyGroup friends = KernerHouse.instance().findGroup(StudyApplication.ROUSTER_ID);
		if (friends != null) {
			for (StudyRouster r : friends.getRousterList()) {
				if (r.getJid().equals(jid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sends the friend request to the user found. */
	private void addFriend(StudyRouster rouster) {
		if (isFriend(rouster.getJid())) {
			PreferencesUtils.showMsg(this, getString(R.string.contacts_already_friend));
			return;
		}
		String login = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		StudyRouster my = KernerHouse.instance().getMyInfo(this);
		// Sender name fallback: my nickname if it is non-empty, else the TRUENAME preference, else
		// the login. For example, with no stored info and an empty TRUENAME, the name becomes the
		// login itself.
		String name = my != null && my.getNickName().length() != 0 ? my.getNickName()
				: PreferencesUtils.getSharePreStr(this, "TRUENAME");
		if (name.length() == 0) {
			name = login;
		}
		String head = my == null ? "" : my.getHeadUrl();
		StudyMessage m = new StudyMessage();
		m.setMessageType(200);
		m.setTextContent(getString(R.string.contacts_request_text, name));
		m.setToJid(rouster.getJid());
		m.setToName(rouster.getNickName());
		m.setToImageURL(rouster.getHeadUrl());
		m.setFromName(name);
		m.setFromImageURL(head);
		// The note is "login,name,head". With login "a", name "b" and no head URL it is "a,b,".
		m.setNote(login + "," + name + "," + head);
		new SendMessageAsynEx(this, m).execute("");
	}

	private class SearchTask extends AsyncTask<String, Void, List<StudyRouster>> {

		@Override
		protected List<StudyRouster> doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("token",
					PreferencesUtils.getSharePreStr(SearchRousterActivity.this, "EncodeStr")));
			pairs.add(new BasicNameValuePair("jid",
					PreferencesUtils.getSharePreStr(SearchRousterActivity.this, "account_username").trim()));
			pairs.add(new BasicNameValuePair("key", params[0]));
			String answer = StudyConnectionAdapter.post(SearchRousterActivity.this, StudyApplication.SEARCH_USER_STRING,
					pairs);
			// The list starts empty, so if the answer does not parse, the exception is printed and
			// an empty list comes back. The empty view is then shown.
			List<StudyRouster> found = new ArrayList<StudyRouster>();
			try {
				JSONObject json = new JSONObject(answer);
				JSONArray list = json.optJSONArray("list");
				// A missing "list" array makes the null check end the loop at once, which gives no
				// results.
				for (int i = 0; list != null && i < list.length(); i++) {
					found.add(StudyConnectionAdapter.parseRouster(list.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return found;
		}

		@Override
		protected void onPostExecute(List<StudyRouster> found) {
			mResults.clear();
			mResults.addAll(found);
			// The empty view is shown only when this search found nothing. The old results are
			// cleared either way.
			mEmptyView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_search_rouster_item, parent, false);
			}
			final StudyRouster rouster = mResults.get(position);
			mImageAsy.showImage(rouster.getHeadUrl(), (ImageView) convertView.findViewById(R.id.head_photo));
			((TextView) convertView.findViewById(R.id.nick)).setText(rouster.getNickName());
			((TextView) convertView.findViewById(R.id.jid)).setText(rouster.getJid());
			// The listener is set again on every bind because rows are recycled. Each bind
			// captures the rouster for the current position, so a reused row never adds the
			// contact it showed before.
			convertView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(rouster);
				}
			});
			return convertView;
		}
	}
}
