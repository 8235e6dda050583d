/*
 * Lists the experts for one area and reloads after an area is picked or a booking screen returns.
 * loadExperts posts the user code, token and current areaid to RESERVATION_EXPERT_LIST.
 * showExperts replaces experts with one string map per row, which ExpertAdapter draws through the
 * static bindExpert. The area label starts SetLocationActivity under REQUEST_AREA, and a list tap
 * starts ReservationExpertDetailsActivity under REQUEST_BOOK; onActivityResult tells the two apart
 * by request code. areaid starts empty, and that empty value is what the first load sends.
 */
package com.mx.dj.bagui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家问答: the experts (StudyApplication.RESERVATION_EXPERT_LIST) of the area picked in
 * SetLocationActivity's "ExpertListActivity" mode (all areas at first). A row shows the state of
 * my latest booking of that expert; tapping it opens ReservationExpertDetailsActivity, which
 * books, and the list is reloaded when it comes back.
 * <p>
 * Extra: "title". The answer {"ret":"true","lists":[{expert_id, expert_name, title, subid,
 * subname, areaid, areaname, introduce, headphoto, appoint_state}]}; each row goes to the details
 * screen as the extra "expert" (HashMap of those fields).
 */
public class ExpertListActivity extends BaseActivity {

	/**
	 * The options are static because bindExpert, which uses them, is static.
	 */
	private static final DisplayImageOptions HEAD_OPTIONS = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_boy)
			.showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * These request codes are how onActivityResult separates the area picker's answer from the
	 * details screen's.
	 */
	private static final int REQUEST_AREA = 100;
	private static final int REQUEST_BOOK = 200;

	private TextView tvArea;
	private TextView tvEmpty;
	/**
	 * Starts empty. Afterwards it holds whatever non-empty id the picker returned, including "-1".
	 */
	private String areaid = "";
	private List<HashMap<String, String>> experts = new ArrayList<HashMap<String, String>>();
	private ExpertAdapter adapter = new ExpertAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvArea.setVisibility(View.VISIBLE);
		tvArea.setText(R.string.modules_area_all);
		tvArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertListActivity.this, SetLocationActivity.class);
				// The "from" extra selects the picker's mode for this caller.
				intent.putExtra("from", "ExpertListActivity");
				startActivityForResult(intent, REQUEST_AREA);
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExpertListActivity.this, ReservationExpertDetailsActivity.class);
				// A HashMap is Serializable, so the whole row travels to the details screen as one
				// extra.
				intent.putExtra("expert", experts.get(position));
				startActivityForResult(intent, REQUEST_BOOK);
			}
		});
		loadExperts();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker answers with result code 101 rather than RESULT_OK; any other code is
		// ignored.
		if (requestCode == REQUEST_AREA && resultCode == 101 && data != null) {
			// "-1" is the picker's "全部" row; back at its first level gives "".
			String picked = data.getStringExtra("areaid");
			// An empty or missing id means nothing was picked, so the label, the filter and the
			// list stay as they were.
			if (picked != null && picked.length() > 0) {
				areaid = picked;
				String location = data.getStringExtra("location");
				tvArea.setText("-1".equals(picked) ? getString(R.string.modules_area_all)
						: getString(R.string.modules_area, location));
				loadExperts();
			}
		} else if (requestCode == REQUEST_BOOK && resultCode == RESULT_OK) {
			// Only a RESULT_OK return reloads the list; a plain back keeps the current rows.
			loadExperts();
		}
	}

	private void loadExperts() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The user code comes from the "USER_NAME" preference, which holds the server's user name
		// from the login answer.
		params.add(new BasicNameValuePair("usercode", PreferencesUtils.getSharePreStr(this, "USER_NAME")));
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "EncodeStr")));
		params.add(new BasicNameValuePair("areaid", areaid));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				showExperts(result);
			}
		}, this, false, params).execute(StudyApplication.RESERVATION_EXPERT_LIST);
	}

	private void showExperts(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return;
			}
			// The list is cleared only once ret is "true", so a failed answer leaves the previous
			// rows on screen.
			experts.clear();
			JSONArray lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject row = lists.getJSONObject(i);
				HashMap<String, String> expert = new HashMap<String, String>();
				for (String key : new String[] { "expert_id", "expert_name", "title", "subid", "subname", "areaid",
						"areaname", "introduce", "headphoto", "appoint_state" }) {
					expert.put(key, PreferencesUtils.isNull(row, key));
				}
				experts.add(expert);
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setText(R.string.modules_no_experts);
		tvEmpty.setVisibility(experts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills an expert row (layout modules_expert_item): picture, name and title, speciality and
	 * area, introduction, and the state of my latest booking (none: hidden).
	 */
	static void bindExpert(View row, HashMap<String, String> expert) {
		ImageLoader.getInstance().displayImage(expert.get("headphoto"), (ImageView) row.findViewById(R.id.iv_head),
				HEAD_OPTIONS);
		((TextView) row.findViewById(R.id.tv_name)).setText(expert.get("expert_name") + "  " + expert.get("title"));
		((TextView) row.findViewById(R.id.tv_field)).setText(expert.get("subname") + "  " + expert.get("areaname"));
		((TextView) row.findViewById(R.id.tv_intro)).setText(expert.get("introduce"));
		TextView state = (TextView) row.findViewById(R.id.tv_state);
		// "0", "1" and "2" map to waiting, accepted and refused. Any other value, including an
		// empty one when there is no booking, hides the label.
		String appointState = expert.get("appoint_state");
		// Visibility is reset for every bind because rows are recycled: a label hidden for one
		// expert must show again for another.
		state.setVisibility(View.VISIBLE);
		if ("0".equals(appointState)) {
			state.setText(R.string.modules_state_waiting);
			state.setTextColor(row.getResources().getColor(R.color.modules_state_waiting));
		} else if ("1".equals(appointState)) {
			state.setText(R.string.modules_state_accepted);
			state.setTextColor(row.getResources().getColor(R.color.modules_state_accepted));
		} else if ("2".equals(appointState)) {
			state.setText(R.string.modules_state_refused);
			state.setTextColor(row.getResources().getColor(R.color.modules_state_refused));
		} else {
			state.setVisibility(View.GONE);
		}
	}

	private class ExpertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return experts.size();
		}

		@Override
		public Object getItem(int position) {
			return experts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_expert_item, parent, false);
			}
			// Views are reused when offered and always fully rebound by bindExpert.
			bindExpert(convertView, experts.get(position));
			return convertView;
		}
	}
}
