/*
 * Shows a two-pane subscription picker. StudyForum.getServerList fills listPare with
 * classifications and listAllSub with every sub classification; then the first classification is
 * selected and my subscriptions are loaded. selectPare filters listAllSub into listSub for the
 * right pane. Both adapters read the activity's lists directly, so every change to those lists is
 * followed by notifyDataSetChanged. A tap on the right pane goes to switchSubscription, and its
 * answer always leads to loadMySub, which rebuilds listMySub, rewrites the preference and
 * refreshes the marks. The progress view is hidden only when loadMySub answers or the
 * classification load fails.
 */
package com.mx.torvazo.serversubscription;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.studyforum.StudyForum;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 政务订阅: choose the agriculture classifications to subscribe to. Left the classifications, right
 * the sub classifications of the chosen one with a mark for those I subscribe to (the server's list,
 * GetInterFace.getMySub). Tapping a sub classification subscribes (savaMySub: grade = its
 * classification, team = itself) or unsubscribes (delMySub). After each answer the pref
 * "agriculture_business" ("subid,subname;...", read by FirstActivity and ChildMenuActivity, which
 * show a "nongjidingyue" cell per entry) is rewritten from my subscriptions.
 * <p>
 * getMySubList.action answers {"ret":"true","list":[{subid,subname,pareid,parename}]}; the other two
 * {"ret":"true"}. Extras: "title" ("type" is "0" from the module list and chooses nothing here).
 */
public class ServerSubscriptionActivity extends BaseActivity {

	/**
	 * Poster options: the same drawable is shown while loading, for an empty URI and on failure,
	 * and images are cached both in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.nx_icons00)
			.showImageForEmptyUri(R.drawable.nx_icons00).showImageOnFail(R.drawable.nx_icons00).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * Classifications from getServerList. In these entries subId holds the classification id,
	 * which selectPare compares with each sub item's pareId.
	 */
	private List<ServerSubscriptionItem> listPare = new ArrayList<ServerSubscriptionItem>();
	/**
	 * Every sub classification of every classification, each carrying its parent's id and name as
	 * set by getServerList.
	 */
	private List<ServerSubscriptionItem> listAllSub = new ArrayList<ServerSubscriptionItem>();
	/**
	 * The entries of listAllSub whose pareId equals selectPareID. SubAdapter shows exactly this
	 * list, so a right-pane click position indexes it directly.
	 */
	private List<ServerSubscriptionItem> listSub = new ArrayList<ServerSubscriptionItem>();
	/** My subscriptions, in the server's order. */
	private List<ServerSubscriptionItem> listMySub = new ArrayList<ServerSubscriptionItem>();
	/**
	 * Starts empty, so no left row is highlighted until the first classification load succeeds.
	 */
	private String selectPareID = "";
	/**
	 * Read once in onCreate from the "USER_NAME" preference and passed to every request of this
	 * screen.
	 */
	private String userCode;
	/**
	 * Read once in onCreate from the "EncodeStr" preference. It is sent with getMySub and
	 * savaMySub but not with delMySub.
	 */
	private String token;
	/**
	 * Both adapters are inner classes that read the activity's lists, so they hold no data of
	 * their own.
	 */
	private PareAdapter pareAdapter = new PareAdapter();
	private SubAdapter subAdapter = new SubAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amis_serversubscription);
		// A missing "title" extra falls back to the module's subscription title string.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.content_info)).setText(title == null ? getString(R.string.modules_subscribe_title)
				: title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The credentials must be read before any request below is started.
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		ListView pareListView = (ListView) findViewById(R.id.listview_left);
		ListView subListView = (ListView) findViewById(R.id.listview_right);
		pareListView.setAdapter(pareAdapter);
		subListView.setAdapter(subAdapter);
		pareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listPare, the same list PareAdapter counts.
				selectPare(listPare.get(position).getSubId());
			}
		});
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchSubscription(listSub.get(position));
			}
		});
		// The progress view stays visible across both loads: it is shown here and hidden only by
		// loadMySub's answer or by onFailure. getServerList appends to the two lists and answers
		// through a main-thread wrapper.
		new StudyForum(this, new AsyEvent() {
			@Override
			public void onStart() {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Object object) {
				// With no classifications nothing is selected and the right pane stays empty, but
				// my subscriptions are still loaded, so the preference is still rewritten.
				if (listPare.size() > 0) {
					selectPare(listPare.get(0).getSubId());
				}
				loadMySub();
			}

			@Override
			public void onFailure(Object object) {
				findViewById(R.id.progress).setVisibility(View.GONE);
				PreferencesUtils.showMsg(ServerSubscriptionActivity.this, getString(R.string.modules_failed));
			}
		}, (MyApplication) getApplication()).getServerList(listPare, listAllSub);
	}

	/**
	 * The network interface is fetched from the application on every call rather than kept in a
	 * field.
	 */
	private GetInterFace net() {
		return ((MyApplication) getApplication()).getNetInterFace();
	}

	/**
	 * Linear filter that keeps the order of listAllSub. For example, sub items with pareIds A, B,
	 * A give a listSub of the first and third when A is selected. The left adapter is notified for
	 * the highlight, the right one for the new rows.
	 */
	private void selectPare(String pareId) {
		selectPareID = pareId;
		listSub.clear();
		for (ServerSubscriptionItem item : listAllSub) {
			if (item.getPareId().equals(pareId)) {
				listSub.add(item);
			}
		}
		pareAdapter.notifyDataSetChanged();
		subAdapter.notifyDataSetChanged();
	}

	/**
	 * The only place listMySub is rebuilt. An answer whose ret is not "true", or any parse error,
	 * keeps the previous list and shows the failure message.
	 */
	private void loadMySub() {
		net().getMySub(userCode, token, new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				// Hidden on every answer, including failures, which ends the spinner started by
				// onCreate or by switchSubscription.
				findViewById(R.id.progress).setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(result);
					if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
						// Cleared only once ret is "true", so a rejected answer leaves the
						// previous marks in place.
						listMySub.clear();
						JSONArray list = json.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject row = list.getJSONObject(i);
							ServerSubscriptionItem item = new ServerSubscriptionItem();
							// Only subid and subname are kept; pareid and parename in the answer
							// are not read.
							item.setSubId(PreferencesUtils.isNull(row, "subid"));
							item.setSubName(PreferencesUtils.isNull(row, "subname"));
							listMySub.add(item);
						}
						// The preference is rewritten from the complete new list before the marks
						// are redrawn.
						saveMySub();
						subAdapter.notifyDataSetChanged();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when ret is not "true" or parsing throws, because the success path
				// returns early.
				PreferencesUtils.showMsg(ServerSubscriptionActivity.this, getString(R.string.modules_failed));
			}
		});
	}

	/** Writes my subscriptions to the pref "agriculture_business" as "subid,subname;subid,subname". */
	private void saveMySub() {
		// The separator is added only once sb holds text. For example, subscriptions (11, Grain)
		// and (12, Fruit) give "11,Grain;12,Fruit", and an empty list writes an empty string.
		StringBuilder sb = new StringBuilder();
		for (ServerSubscriptionItem item : listMySub) {
			sb.append(sb.length() == 0 ? "" : ";").append(item.getSubId()).append(",").append(item.getSubName());
		}
		PreferencesUtils.putSharePre(this, StudyApplication.CAMPUS_AGRICULTURE_KEY, sb.toString());
	}

	/**
	 * Linear scan by subId. It is called for every visible row by SubAdapter and by
	 * switchSubscription to choose between subscribe and unsubscribe.
	 */
	private boolean isMySub(String subId) {
		for (ServerSubscriptionItem item : listMySub) {
			if (item.getSubId().equals(subId)) {
				return true;
			}
		}
		return false;
	}

	/** Subscribes or unsubscribes; my subscriptions are read again from the server afterwards. */
	private void switchSubscription(ServerSubscriptionItem item) {
		// One callback serves both requests. It shows the progress view at start and reloads my
		// subscriptions whatever the answer, even a failure, so the marks change only from the
		// server's list.
		HttpGetNetData.HttpGetInterFace reload = new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String result) {
				loadMySub();
			}
		};
		// The direction is chosen from listMySub as last loaded, which can be stale until the
		// reload after the previous tap finishes.
		if (isMySub(item.getSubId())) {
			net().delMySub(item.getSubId(), userCode, reload);
		} else {
			// The constant "nyfl", the empty strings and the unit code from the "UNITCODE"
			// preference are passed as they stand. The parent id and name come from
			// getServerList's sub items.
			net().savaMySub(item.getPareId(), item.getPareName(), item.getSubId(), item.getSubName(), "", "", "nyfl",
					"", PreferencesUtils.getSharePreStr(this, "UNITCODE"), token, reload);
		}
	}

	/**
	 * Left-pane adapter over listPare; item ids are simply positions.
	 */
	private class PareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listPare.size();
		}

		@Override
		public Object getItem(int position) {
			return listPare.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both colour branches below must set the text colour and the
			// background.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_class_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.class_name);
			ServerSubscriptionItem item = listPare.get(position);
			name.setText(item.getSubName());
			// The row whose id matches selectPareID gets a distinct text and background colour;
			// all other rows get the plain pair.
			if (selectPareID.equals(item.getSubId())) {
				name.setTextColor(Color.parseColor("#222222"));
				convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
			} else {
				name.setTextColor(Color.parseColor("#5b5b5b"));
				convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			}
			return convertView;
		}
	}

	/**
	 * Right-pane adapter over listSub; item ids are positions.
	 */
	private class SubAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listSub.size();
		}

		@Override
		public Object getItem(int position) {
			return listSub.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.amis_server_subscription_item, parent, false);
			}
			ServerSubscriptionItem item = listSub.get(position);
			// An empty poster URL shows the stub drawable configured in options.
			ImageLoader.getInstance().displayImage(item.getHaibao(), (ImageView) convertView.findViewById(R.id.user_img),
					options);
			((TextView) convertView.findViewById(R.id.user_nickname)).setText(item.getSubName());
			TextView desc = (TextView) convertView.findViewById(R.id.introduce);
			desc.setText(item.getSubDesc());
			// The description line collapses when the text is empty.
			desc.setVisibility(item.getSubDesc().length() > 0 ? View.VISIBLE : View.GONE);
			ImageView status = (ImageView) convertView.findViewById(R.id.status_img);
			// Made visible on every bind because the row may be recycled.
			status.setVisibility(View.VISIBLE);
			// The mark depends on listMySub, which is why loadMySub notifies this adapter after
			// rebuilding that list.
			status.setImageResource(isMySub(item.getSubId()) ? R.drawable.modules_subscribed
					: R.drawable.modules_unsubscribed);
			return convertView;
		}
	}
}
