/*
 * Shows a paged list of published items, with "全部" and "我的" tabs, pull-to-refresh for newer items
 * and a footer that loads older ones. Every load goes through PublishOperator.loadPublishList, and
 * its results come back to an AsyEvent callback (asyEvent, or asyEvent2 which wraps it) that
 * merges them into friendList. Those callbacks then post numbered messages to handler, which
 * redraws the adapter and the footer. maxRecordId and minRecordId mark the newest and oldest
 * records held, so each request knows where to continue. EventBus events and a connectivity
 * receiver change the same list while the activity lives.
 */
package com.campus.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.Loading;
import com.mx.torvazo.view.MyPageTabsView;
import com.mx.torvazo.view.MyPageTabsView.TabsOnClickListener;
import com.mx.torvazo.view.RTPullListView;
import com.mx.torvazo.view.RTPullListView.RefreshListener;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks from the back button, the search and add buttons, and the list footer all come to
 * onClick, so the activity is its own listener.
 */
public class PublishListActivity extends Activity implements OnClickListener {

	private ImageView ivSearch;
	private ImageView ivAdd;
	private LinearLayout back;

	/**
	 * Backing list handed to the adapter on message 1; new pages are inserted at the front and
	 * older pages appended at the end.
	 */
	private List<PublishModel> friendList = new ArrayList<>();

	/**
	 * Newest record id loaded so far, with 0 meaning nothing yet; "new" requests send it so the
	 * server returns only later records. minRecordId is the oldest id and is sent by footer "old"
	 * requests.
	 */
	private int maxRecordId = 0;
	private int minRecordId = 0;
	/**
	 * Page size sent with each request; a reply shorter than this is taken to mean the last page
	 * has been reached, so the footer is hidden.
	 */
	private int PAGE_COUNT = 10;
	private View footView;

	/**
	 * Tab filter sent to the server: "new" for the first tab, "person" for the second.
	 */
	private String type = "new";
	/**
	 * Extra filter taken from the "subid" extra of a request-code-300 result; it stays empty until
	 * then.
	 */
	private String Questiontype = "";
	/**
	 * Starts true, so the first connectivity broadcast only records the state; a resync runs only
	 * after a disconnect has been seen.
	 */
	private boolean isConn = true;
	/**
	 * True while a tab switch is loading and reset by pull-to-refresh; onFailure reads it to tell
	 * the two kinds of "new" request apart.
	 */
	private boolean flagPageChange = false;
	/**
	 * Guards the pre-draw listener so the list width is passed to the adapter only once.
	 */
	private boolean hasMeasured = false;
	private int listViewWidth;

	private TextView tvAddMore;
	private ProgressBar pBarAddMore;

	private RTPullListView mRefreshableView;
	private ListView lvPhotograph;
	private MyPageTabsView pageTab2;
	private PublishAdapter mFriendsAdapter;

	private MyReceiver myReceiver;

	private Loading mLoading;

	private String modelcode = "";
	private String orgid = ""; // 当前用户单位

	/**
	 * 1 hides the add button and no tabs are set up; 0 (the default) shows the tabs.
	 */
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friendcircle1);

		// Registration lets the onEventMainThread methods receive events; onDestroy undoes both
		// this and the receiver registration.
		EventBus.getDefault().register(this);

		from = this.getIntent().getIntExtra("from", 0);
		init();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new MyReceiver();
		registerReceiver(myReceiver, intentFilter);
	}

	private TextView mTitleTextView;

	private void init() {
		mLoading = new Loading(this, R.style.dialog);
		mTitleTextView = (TextView) findViewById(R.id.content_info);
		String title = this.getIntent().getStringExtra("title");
		if (title != null && title.length() != 0) {
			mTitleTextView.setText(title);
		} else {
			mTitleTextView.setText("三会一课");
		}

		modelcode = this.getIntent().getStringExtra("type");
		try {
			orgid = this.getIntent().getStringExtra("orgid");
		} catch (Exception e) {
		}
		// With no "orgid" extra, the user's stored UNITCODE preference is used as the unit.
		if (orgid == null) {
			orgid = PreferencesUtils.getSharePreStr(this, "UNITCODE");
		}

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		ivAdd = (ImageView) findViewById(R.id.right_second_btn);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setBackgroundResource(R.drawable.button_add);
		ivAdd.setOnClickListener(this);

		ivSearch = (ImageView) findViewById(R.id.right_btn);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setBackgroundResource(R.drawable.btn_search_title);
		ivSearch.setOnClickListener(this);
		BusinessItem businessItem = DBManager.Instance(PublishListActivity.this).getBusinessDb()
				.queryBusinessByModuleType("mpublish_add");
		// The add button is shown only when a local business entry for "mpublish_add" exists and
		// the screen was not opened with from == 1.
		if (from == 1 || null == businessItem) {
			ivAdd.setVisibility(View.GONE);
		}

		// 实现可上拉/下拉的ListView控件
		mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
		mRefreshableView.setRefreshListener(refreshLister);

		lvPhotograph = (ListView) findViewById(R.id.friends_list);

		String[] ss = { "", "", "" };
		int totalWidth = getWindowManager().getDefaultDisplay().getWidth();

		// pageTab2 is only set up here, so its tab listener runs only when from is 0.
		if (from == 0) {
			pageTab2 = (MyPageTabsView) findViewById(R.id.mypagetabs);
			pageTab2.setVisibility(View.VISIBLE);
			String[] names2 = { "全部", "我的" };
			pageTab2.initPageTabsView(names2, totalWidth);
			pageTab2.setTabsTextSize(16);
			pageTab2.setTabsBackgroudColor(Color.rgb(241, 241, 241));
			pageTab2.setTabsOnClickListener(new TabsOnClickListener2());
		}

		// The footer doubles as the "load more" button; its progress bar and text are switched by
		// handler messages 21, 1, 3 and 0.
		footView = LayoutInflater.from(this).inflate(R.layout.list_foot_addmore, null);
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
		footView.setOnClickListener(this);
		lvPhotograph.addFooterView(footView);

		mFriendsAdapter = new PublishAdapter(PublishListActivity.this);
		lvPhotograph.setAdapter(mFriendsAdapter);
		mFriendsAdapter.setFlagFrom("PhotographActivity");
		// The list's measured width is known only at draw time, so it is read in the first
		// pre-draw pass. Returning true lets that draw go ahead.
		ViewTreeObserver vto = lvPhotograph.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					listViewWidth = lvPhotograph.getMeasuredWidth();
					hasMeasured = true;
					mFriendsAdapter.setListViewWidth(listViewWidth);
				}
				return true;
			}
		});

		// First load: "new" with an empty id asks for the latest PAGE_COUNT records for the
		// current tab and filter.
		new PublishOperator(PublishListActivity.this, asyEvent, (MyApplication) getApplication()).loadPublishList(orgid, modelcode,
				"new", "", PAGE_COUNT + "", type,Questiontype);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the add button; a result of 1 fetches only records newer than
		// maxRecordId and scrolls to the top so they can be seen.
		if (requestCode == 1 && resultCode == 1) {
			lvPhotograph.setSelection(0);
			new PublishOperator(PublishListActivity.this, asyEvent, (MyApplication) getApplication()).loadPublishList(orgid, modelcode,
					"new", maxRecordId + "", PAGE_COUNT + "", type,Questiontype);
		} else if (requestCode == 300 && resultCode == 300) {
			// Both bounds are reset to 0 so the reload below is handled as a first page: the
			// footer state is set and minRecordId is taken from the reply.
			minRecordId = 0;
			maxRecordId = 0;
			friendList.clear();
			mFriendsAdapter.notifyDataSetChanged();
			Questiontype = data.getStringExtra("subid");
			new PublishOperator(PublishListActivity.this, asyEvent, (MyApplication) getApplication()).loadPublishList(orgid, modelcode,
					"new", maxRecordId + "", PAGE_COUNT + "", type,Questiontype);
		}
	}

	// 网络恢复连接时同步数据
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change. After a disconnect, the next connected broadcast
			// asks again for as many "old" records as the list holds, starting from maxRecordId;
			// synchrodataEvent receives that result.
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cwjManager.getActiveNetworkInfo();
			if (ni != null && ni.isConnectedOrConnecting()) {
				if (!isConn && friendList != null && friendList.size() > 0) {
					int tmpMaxId = maxRecordId;
					new PublishOperator(PublishListActivity.this, synchrodataEvent, (MyApplication) getApplication())
							.loadPublishList(orgid, modelcode, "old", tmpMaxId + "", friendList.size() + "", type,Questiontype);
				}
				isConn = true;
			} else {
				isConn = false;
			}
		}
	}

	private class TabsOnClickListener2 implements TabsOnClickListener {
		@Override
		public void thirdTabOnClickListener() {
		}

		@Override
		public void secondTabOnClickListener() {
			// Switching tabs changes the filter and reloads from scratch; the list is cleared
			// first, so items from the other tab are not shown while waiting.
			type = "person";
			loadDataByTabsClick();
		}

		@Override
		public void firstTabOnClickListener() {
			type = "new";
			loadDataByTabsClick();
		}

		@Override
		public void fourthTabOnClickListener() {
		}

		@Override
		public void fifthTabOnClickListener() {
		}

		private void loadDataByTabsClick() {
			maxRecordId = 0;
			minRecordId = 0;
			if (friendList != null) {
				// Marks this request as a tab switch, so a "500" failure hides the footer instead
				// of leaving it clickable.
				flagPageChange = true;
				friendList.clear();
				mFriendsAdapter.notifyDataSetChanged();
				new PublishOperator(PublishListActivity.this, asyEvent2, (MyApplication) getApplication()).loadPublishList(orgid,
						modelcode, "new", "", PAGE_COUNT + "", type,Questiontype);
			}
		}
	}

	/**
	 * Shows the loading dialog and closes it around each tab-switch request, then hands every
	 * callback on to asyEvent so the merge logic stays in one place.
	 */
	private AsyEvent asyEvent2 = new AsyEvent() {

		@Override
		public void onStart() {
			mLoading.showTitle("数据加载中……");
			asyEvent.onStart();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			mLoading.close(null);
			asyEvent.onSuccess(object);
		}

		@Override
		public void onFailure(Object object) {
			mLoading.close(null);
			asyEvent.onFailure(object);
		}
	};
	private AsyEvent asyEvent = new AsyEvent() {
		@Override
		public void onStart() {
			// Message 21 turns the footer into a spinner while a request is running.
			handler.sendEmptyMessage(21);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			Map<String, Object> friendcircle = (Map<String, Object>) object;
			// The reply map must hold flushType, friendsList, maxRecordId and minRecordId; the two
			// ids are parsed from their string form.
			String tmpFlushType = friendcircle.get("flushType").toString();
			ArrayList<PublishModel> tmpFriendsList = (ArrayList<PublishModel>) friendcircle.get("friendsList");
			int tmpmaxRecordId = Integer.parseInt(friendcircle.get("maxRecordId").toString());
			int tmpminRecordId = Integer.parseInt(friendcircle.get("minRecordId").toString());
			if (tmpFriendsList != null && tmpFriendsList.size() > 0) {
				// A "new" reply with a non-zero max id is merged at the front. Example: an empty
				// list with a reply of 7 items, ids 51 to 57, sends message 3 (7 < 10, no more
				// pages). It then sets minRecordId to 51 and maxRecordId to 57.
				if ("new".equals(tmpFlushType) && tmpmaxRecordId != 0) {
					 
					// Only the first page decides whether the footer is shown (31) or hidden (3)
					// and sets the lower bound; later refreshes move only the upper bound.
					if (maxRecordId == 0) {
						if (tmpFriendsList.size() < PAGE_COUNT) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(31);
						}
						if (minRecordId == 0 || minRecordId > tmpminRecordId) {
							minRecordId = tmpminRecordId;
						}
					}
					maxRecordId = tmpmaxRecordId; 
					friendList.addAll(0, tmpFriendsList);
				} else if ("old".equals(tmpFlushType) && tmpminRecordId != 0) {
					// Older records are appended; a short page means the oldest record has been
					// reached, so the footer is hidden.
					minRecordId = tmpminRecordId;
					friendList.addAll(tmpFriendsList);
					if (tmpFriendsList.size() < PAGE_COUNT) {
						handler.sendEmptyMessage(3);
					}
				}

				// Sent after any non-empty reply, even one whose flushType matched neither branch,
				// so the adapter and the refresh state are always updated.
				handler.sendEmptyMessage(1);
			} else {
				// An empty "new" reply on an empty list means there is nothing at all; on a filled
				// list it just ends the refresh through message 0.
				if ("new".equals(tmpFlushType)) {
					if (maxRecordId == 0) {
						handler.sendEmptyMessage(3);
						Toast.makeText(PublishListActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					if ("old".equals(tmpFlushType)) {
						Toast.makeText(PublishListActivity.this, "无更多信息！", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(3);
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(Object object) {
			Map<String, String> failureMap = (HashMap<String, String>) object;
			// A "500" first failure on a list shorter than one page hides the footer, since there
			// are no more pages to offer.
			if ("500".equals(failureMap.get("firstFailure"))) {
				if (friendList.size() < PAGE_COUNT) {
					handler.sendEmptyMessage(3);
				}
			}
			// A failed "old" load keeps the footer (message 0), so the page can be asked for again.
			if ("old".equals(failureMap.get("flushType"))) {
				List<PublishModel> list = new ArrayList<>();
				if (list.size() > 0) {
					friendList.addAll(list);
					handler.sendEmptyMessage(1);
					if (list.size() < PAGE_COUNT) {
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				// Only a tab-switch "new" load that failed with "500" hides the footer; every
				// other failure, pull-to-refresh included, just ends the spinner and refresh
				// through message 0.
				if ("new".equals(failureMap.get("flushType")) && flagPageChange
						&& "500".equals(failureMap.get("firstFailure"))) { 
					List<PublishModel> list = new ArrayList<>();
					if (list.size() > 0) {
						friendList.addAll(list);
						handler.sendEmptyMessage(1);
						if (list.size() < PAGE_COUNT) {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(0); 
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Message codes: 21 starts the footer spinner, 1 shows the merged list, 3 hides the
			// footer for good, 31 shows it, and any other code, such as 0, only ends loading.
			if (message.what == 21) {
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
			} else if (message.what == 1) {
				mFriendsAdapter.setList(friendList);
				mFriendsAdapter.notifyDataSetChanged();
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				mRefreshableView.finishRefresh();
			} else if (message.what == 3) {
				// Ends loading and removes the whole footer, so no further "old" page can be asked
				// for until a message 31 shows it again.
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				mRefreshableView.finishRefresh();
				mFriendsAdapter.notifyDataSetChanged();
			} else if (message.what == 31) {
				footView.setVisibility(View.VISIBLE);
			} else { 
				// Reached for message 0 and any unknown code: restores the footer text and closes
				// the pull-to-refresh header.
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				mRefreshableView.finishRefresh();
			}
		}
	};

	private RefreshListener refreshLister = new RefreshListener() {
		@Override
		public void onRefresh(RTPullListView view) {
			// A pull is not a tab switch, so the flag is cleared before asking for records newer
			// than maxRecordId.
			flagPageChange = false;
			new PublishOperator(PublishListActivity.this, asyEvent, (MyApplication) getApplication()).loadPublishList(orgid, modelcode,
					"new", maxRecordId + "", PAGE_COUNT + "", type,Questiontype);
		}
	};

	public AsyEvent synchrodataEvent = new AsyEvent() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object object) {
			ArrayList<PublishModel> tmpFriendsList = (ArrayList<PublishModel>) ((Map<String, Object>) object).get("friendsList");
			if (tmpFriendsList != null && tmpFriendsList.size() > 0) {

			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object object) {
		}
	};

	/**
	 * Delivered on the main thread by EventBus. Type "333" removes the item whose prob_id matches
	 * and "666" replaces it with the event's copy; in both cases the first match wins, and no
	 * match leaves the list as it is.
	 */
	public void onEventMainThread(PublishEvent event) {
		if (event.mFlagSuccess) {
			if ("000".equals(event.mFlagType)) {
				Toast.makeText(PublishListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			} else if ("111".equals(event.mFlagType)) {
				Toast.makeText(PublishListActivity.this, "已赞", Toast.LENGTH_SHORT).show();
			} else if ("333".equals(event.mFlagType)) {
				// A null friend or prob_id never matches, so nothing is removed.
				String circle_id = event.friend == null ? null : event.friend.getProb_id();
				int delPosition = -1;
				for (int i = 0; i < friendList.size(); i++) {
					if (circle_id != null && circle_id.equals(friendList.get(i).getProb_id())) {
						delPosition = i;
						break;
					}
				}
				if (delPosition != -1) {
					friendList.remove(delPosition);
				}
			} else if ("666".equals(event.mFlagType)) {
				PublishModel friend = event.friend;
				int position = -1;
				for (int i = 0; i < friendList.size(); i++) {
					if ((friend != null && friend.getProb_id() != null && friend.getProb_id().equals(friendList.get(i).getProb_id()))) {
						position = i;
						break;
					}
				}
				if (position != -1) {
					friendList.set(position, friend);
				}
			}
			mFriendsAdapter.notifyDataSetChanged();
		} else {
			// Failure messages are toasted only for three-character type codes.
			if (event.mFlagType != null && event.mFlagType.length() == 3) {
				Toast.makeText(PublishListActivity.this, event.mFailureMsg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void onEventMainThread(PublishNotice event) {
		if (PublishNotice.eFriendCircleStatus.updateSuccess.equals(event.getmType())) {
			mFriendsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 
		case R.id.back:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent();
			intent.setClass(PublishListActivity.this, PublishSearchActivity.class);
			intent.putExtra("modelcode", modelcode);
			intent.putExtra("orgid", orgid);
			startActivity(intent);
			break;
		case R.id.right_second_btn:
			Intent imgintent = new Intent(PublishListActivity.this, PublishIssueActivity.class);
			imgintent.putExtra("resource_type", "2");
			imgintent.putExtra("flagFrom", "PhotographActivity");
			imgintent.putExtra("modelcode", modelcode);
			imgintent.putExtra("orgid", orgid);
			startActivityForResult(imgintent, 1);
			break;
			
		default:
			break;
		}

		// The footer is matched by reference after the switch; it asks for the PAGE_COUNT records
		// older than minRecordId.
		if (v == footView) {
			new PublishOperator(PublishListActivity.this, asyEvent, (MyApplication) getApplication()).loadPublishList(orgid, modelcode, "old",
					minRecordId + "", PAGE_COUNT + "", type,Questiontype);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(myReceiver);
	}

	/**
	 * Builds a cancellable notice dialog from the long-click layout, with one confirm label that
	 * dismisses it.
	 */
	public void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.item_long_click, null);
		final Dialog dlg = new Dialog(PublishListActivity.this, R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("温馨提示");
		TextView content = (TextView) view.findViewById(R.id.textView1);
		content.setText("正在建设中");

		TextView confirm = (TextView) view.findViewById(R.id.textView2);
		confirm.setText("确定");
		confirm.setTextColor(Color.rgb(52, 158, 57));
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		LayoutParams lp = w.getAttributes();

		lp.width = LayoutParams.MATCH_PARENT;

		dlg.show();
	}
}
