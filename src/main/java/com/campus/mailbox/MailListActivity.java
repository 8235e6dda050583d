/*
 * Shows a paged list of mailbox items fetched through MailOperator, with pull-to-refresh for newer
 * items, a footer for older ones, and status tabs when the "from" extra is nonzero. maxRecordId
 * and minRecordId hold the bounds of what has been loaded and key each request. Every load result
 * goes to asyEvent, which merges the page into friendList and posts numeric codes to handler, and
 * handler alone updates the footer, the adapter and the refresh state. EventBus events remove or
 * replace single entries by prob_id, and a connectivity receiver asks for data again when the
 * network returns.
 */
package com.campus.mailbox;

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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.view.Loading;
import com.mx.torvazo.view.MyPageTabsView;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 党群信箱列表
 */
public class MailListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Pull-to-refresh container; its listener starts a "new" load keyed by maxRecordId, and
	 * handler codes 0, 1 and 3 call finishRefresh to end the gesture.
	 */
	private RTPullListView mRefreshableView; 
	private ListView lvPhotograph;
	private MailAdapter mFriendsAdapter;
	/**
	 * Backing list shared by the adapter (handed over on handler code 1), the load callbacks, the
	 * event handlers and the network receiver; newer pages go at the front, older pages at the
	 * end.
	 */
	private List<MailModel> friendList = new ArrayList<MailModel>();

	/**
	 * Record id sent with "new" requests; 0 means nothing has been loaded since the last reset,
	 * which makes onSuccess treat the next "new" result as the first page.
	 */
	private int maxRecordId = 0;
	/**
	 * Record id sent with footer ("old") requests; set once by the first "new" page, then replaced
	 * by each "old" page.
	 */
	private int minRecordId = 0;
	/**
	 * Page size sent with every request; a page shorter than this hides the footer.
	 */
	private int PAGE_COUNT = 10;

	private String mUserCount;
	/**
	 * Sent with every request; init sets it to "person" when from is 0 and to "new" otherwise.
	 */
	private String type  = "new";
	/**
	 * Filter sent with every request; empty until a result with request code 300 supplies the
	 * "subid" extra.
	 */
	private String Questiontype = "";
	private MyPageTabsView pageTab2;
	
	private TextView mTitleTextView;//标题
	private LinearLayout back;
	private ImageView ivAdd;
	private ImageView ivSearch;
	
	private View footView;
	private ProgressBar pBarAddMore;
	private TextView tvAddMore;
	
	/**
	 * Starts true, so the receiver only reloads after it has first seen a lost connection.
	 */
	private boolean isConn = true;
	
	private MyReceiver myReceiver;
	
	/**
	 * Set by a tab switch and cleared by pull-to-refresh; onFailure reads it to hide the footer
	 * when a reload after a tab switch fails with "500".
	 */
	private boolean flagPageChange = false;//是否切换了标签页
	/**
	 * Makes the pre-draw listener record the list width only once.
	 */
	private boolean hasMeasured = false;//标识初始化宽度
	private int listViewWidth;
	
	private Loading mLoading;
	
	private String modelcode = "";
	
	//0:党群信箱 其他:党群信箱回复
	private int from = 0;
	
	/**
	 * Status sent with every request: -1, 0 or 1, chosen by the first, second or third tab.
	 */
	private int status= -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friendcircle1);
		// Registration lets the onEventMainThread methods receive events; onDestroy unregisters,
		// so both calls must stay paired.
		EventBus.getDefault().register(this);
		from = getIntent().getIntExtra("from", 0);
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new MyReceiver();
		// Unregistered in onDestroy; registering it again without unregistering would leak a
		// receiver.
		registerReceiver(myReceiver, intentFilter);
	}

	/**
	 * 初始化
	 */
	private void init() {
		mLoading = new Loading(this, R.style.dialog);
		mTitleTextView = (TextView) findViewById(R.id.content_info);
		String title = getIntent().getStringExtra("title");
		// An empty or missing "title" extra falls back to one of two fixed titles chosen by from.
		if(title==null || title.length()==0){
			if(from==0){
				mTitleTextView.setText("党群信箱");
			}else{
				mTitleTextView.setText("党群信箱回复");
			}
		}else{
			mTitleTextView.setText(title);
		}
		
		// A missing "type" extra becomes "", so later requests and the extras passed to the search
		// and add screens are never null.
		modelcode = getIntent().getStringExtra("type");
		if(modelcode==null){
			modelcode="";
		}
		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		ivAdd = (ImageView) findViewById(R.id.right_second_btn);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setBackgroundResource(R.drawable.add_up);
		ivAdd.setOnClickListener(this);
		
		ivSearch = (ImageView) findViewById(R.id.right_btn);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setBackgroundResource(R.drawable.btn_search_title);
		ivSearch.setOnClickListener(this);

		mRefreshableView = (RTPullListView) findViewById(R.id.refresh_view);
		//下拉刷新
		mRefreshableView.setRefreshListener(refreshLister);
		
		lvPhotograph = (ListView) findViewById(R.id.friends_list);
		
		String[] ss = {"","",""};
		int totalWidth = getWindowManager().getDefaultDisplay().getWidth();
		// With from 0 the add button shows and no tabs appear; otherwise the add button is hidden
		// and the three-tab bar is set up across the full display width.
		if (from==0){
			type = "person";
			ivAdd.setVisibility(View.VISIBLE);
		}else{
			ivAdd.setVisibility(View.GONE);
			type = "new";
			pageTab2 = (MyPageTabsView) findViewById(R.id.mypagetabs);
			pageTab2.setVisibility(View.VISIBLE);
			String[] names2 = {"全部","未回复","已回复"};
			pageTab2.initPageTabsView(names2, totalWidth);
			pageTab2.setTabsTextSize(16);
			pageTab2.setTabsBackgroudColor(Color.rgb(241, 241, 241));
		    pageTab2.setTabsOnClickListener(new TabsOnClickListener2());
		}
		
		// The footer is both the "load more" button (see onClick) and the progress indicator,
		// shown and hidden through handler codes; on older platforms addFooterView has to come
		// before setAdapter.
		footView = LayoutInflater.from(this).inflate(R.layout.list_foot_addmore, null);
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
		footView.setOnClickListener(this);
		lvPhotograph.addFooterView(footView);
		
		mFriendsAdapter = new MailAdapter(this);
		lvPhotograph.setAdapter(mFriendsAdapter);
		mFriendsAdapter.setType(from);
		mFriendsAdapter.setFlagFrom("PhotographActivity");

		// The measured width is known only at layout time, so it is read on the first pre-draw;
		// returning true lets drawing go ahead.
		ViewTreeObserver vto = lvPhotograph.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
						listViewWidth = lvPhotograph.getMeasuredWidth();
					mFriendsAdapter.setListViewWidth(listViewWidth);
					hasMeasured = true;
				}
				return true;
			}
		});

		// First load: flush type "new" with an empty record id and the current status, filter and
		// page size; the result reaches asyEvent.
		new MailOperator(this,asyEvent,(MyApplication)getApplication())
		          .loadMailList(status,modelcode,"new","", PAGE_COUNT + "", type,Questiontype);
	}
	
	/**
	 * 发布或筛选后刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the add button; on result code 1 the list scrolls to the top
		// and items newer than maxRecordId are fetched and put in front.
		if (requestCode == 1 && resultCode == 1) {
			lvPhotograph.setSelection(0);
			new MailOperator(this,asyEvent,(MyApplication)getApplication())
			       .loadMailList(status,modelcode,"new", maxRecordId + "", PAGE_COUNT + "", type,Questiontype);
		} else if(requestCode == 300 && resultCode ==300){
			minRecordId = 0;
			maxRecordId = 0;
			friendList.clear();
			mFriendsAdapter.notifyDataSetChanged();
			Questiontype = data.getStringExtra("subid");
			new MailOperator(this, asyEvent,
					(MyApplication) getApplication()).loadMailList(status,modelcode,"new", maxRecordId
					+ "", PAGE_COUNT + "", type,Questiontype);
		}
	}

	/**
	 * 删除邮件回复等
	 * @param event
	 */
	public void onEventMainThread(MailEvent event) {
		// Only a successful event changes the list, and the adapter is refreshed once after any
		// successful flag type.
		MailModel friend = null;
		if (event.mFlagSuccess) {
			// Flag types "000" and "111" only show a toast and leave the list unchanged.
			if ("000".equals(event.mFlagType)) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			} else if ("111".equals(event.mFlagType)) {
				Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
			} else if ("333".equals(event.mFlagType)) {
				// Removes the first entry whose prob_id matches the event's item; a null item or
				// null id matches nothing, so the list is left as is.
				String circle_id = null;
				if (event.friend == null) {
					circle_id = null;
				} else {
					circle_id = event.friend.getProb_id();
				}
				int delPosition = -1;
				for (int i = 0; i < friendList.size(); i++) {
					if (circle_id != null
							&& circle_id.equals(friendList.get(i).getProb_id())) {
						delPosition = i;
						break;
					}
				}
				if (delPosition != -1) {
					friendList.remove(delPosition);
				}
			} else if ("666".equals(event.mFlagType)) {
				// Replaces the first entry with the same prob_id by the event's object; if no
				// entry matches, nothing changes.
				friend = event.friend;
				int position = -1;
				for (int i = 0; i < friendList.size(); i++) {
					if (friend != null && friend.getProb_id() != null && friend.getProb_id().equals(friendList.get(i).getProb_id())) {
						position = i;
						break;
					}
				}
				if(position != -1){
					friendList.set(position, friend);
				}
			} 
			mFriendsAdapter.notifyDataSetChanged();
		} else {
			// A failure toast appears only when the flag type is exactly three characters long.
			if (event.mFlagType != null && event.mFlagType.length() == 3) {
				Toast.makeText(this, event.mFailureMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 更新通知
	 * @param event
	 */
	public void onEventMainThread(MailNotice event) {
		// Only the updateSuccess type triggers a redraw; the list is not changed.
		if (MailNotice.eFriendCircleStatus.updateSuccess.equals(event.getmType())) {
			mFriendsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 新增列表和更多回调
	 */
	private AsyEvent asyEvent = new AsyEvent() {
		// Reads flushType, friendsList, maxRecordId and minRecordId from the result map; a missing
		// key or an id that is not numeric throws here.
		@Override
		public void onSuccess(Object object) {
			ArrayList<MailModel> tmpFriendsList;
			int tmpmaxRecordId = 0;
			int tmpminRecordId = 0;
			String tmpFlushType;
			Map<String, Object> friendcircle = (Map<String, Object>) object;
			tmpFlushType = friendcircle.get("flushType").toString();
			tmpFriendsList = (ArrayList<MailModel>) friendcircle.get("friendsList");
			tmpmaxRecordId = Integer.parseInt(friendcircle.get("maxRecordId").toString());
			tmpminRecordId = Integer.parseInt(friendcircle.get("minRecordId").toString());

			// Example with PAGE_COUNT 10 and maxRecordId 0: a "new" page of 7 posts code 3 (footer
			// hidden), a page of 10 posts 31 (footer shown); either way code 1 then shows the
			// list.
			if (tmpFriendsList != null && tmpFriendsList.size() > 0) {
				if ("new".equals(tmpFlushType) && tmpmaxRecordId != 0) {
					// minRecordId is set only on the first "new" page; later refreshes move only
					// maxRecordId.
					if (maxRecordId == 0) {
						if (tmpFriendsList.size() < PAGE_COUNT) {
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(31);
						}
						if (minRecordId == 0 || minRecordId > tmpminRecordId) {
							minRecordId = tmpminRecordId;
						}
					}
					maxRecordId = tmpmaxRecordId;
					// Newer items go in front, so the list stays in the order the server returns
					// pages.
					friendList.addAll(0, tmpFriendsList);
				} else if ("old".equals(tmpFlushType) && tmpminRecordId != 0) {
					minRecordId = tmpminRecordId;
					friendList.addAll(tmpFriendsList);
					if (tmpFriendsList.size() < PAGE_COUNT) {
						handler.sendEmptyMessage(3);
					}
				}
				// Sent after 3 or 31; code 1 does not touch the footer, so the footer state set by
				// those codes stays.
				handler.sendEmptyMessage(1);
			} else {
				// An empty first load shows a notice and hides the footer; an empty refresh only
				// ends the refresh.
				if ("new".equals(tmpFlushType)) {
					if (maxRecordId == 0) {
						handler.sendEmptyMessage(3);
						Toast.makeText(MailListActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("old".equals(tmpFlushType)) {
					Toast.makeText(MailListActivity.this, "无更多信息！", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(3);
				}
			}
		}
		// Code 21 swaps the footer text for the progress bar while a request runs.
		@Override
		public void onStart() {
			handler.sendEmptyMessage(21);
		}
		// Branches on the result map's "firstFailure" and "flushType" entries; a "500" failure
		// with fewer than PAGE_COUNT items loaded hides the footer.
		@Override
		public void onFailure(Object object) {
			Map<String, String> failureMap = (HashMap<String, String>) object;
			if ("500".equals(failureMap.get("firstFailure")) && friendList.size() < PAGE_COUNT) {
				handler.sendEmptyMessage(3);
			}
			if ("old".equals(failureMap.get("flushType"))) {
				List<MailModel> list = new ArrayList<MailModel>();
				if( list !=null && list.size() > 0) {
					friendList.addAll(list);
					handler.sendEmptyMessage(1);
					if (list.size() < PAGE_COUNT) {
						handler.sendEmptyMessage(3);
					}
				}else{
					// A failed "load more" keeps the footer, so the page can be asked for again.
					handler.sendEmptyMessage(0);
				}
			} else if("new".equals(failureMap.get("flushType")) &&flagPageChange && "500".equals(failureMap.get("firstFailure"))){
				List<MailModel> list = new ArrayList<MailModel>();
				if( list !=null && list.size() > 0) {
					friendList.addAll(list);
					handler.sendEmptyMessage(1);
					if (list.size() < PAGE_COUNT) {
						handler.sendEmptyMessage(3);
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			}else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * refresh 回调
	 */
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {
		// Pull-to-refresh is not a tab switch, so the flag is cleared before asking for items
		// newer than maxRecordId.
		@Override
		public void onRefresh(RTPullListView view) {
			// 下拉刷新
			flagPageChange = false;
			new MailOperator(MailListActivity.this, asyEvent, (MyApplication) getApplication()).loadMailList(status, modelcode, "new", maxRecordId + "",
					PAGE_COUNT + "", type, Questiontype);
		}
	};

	/**
	 * 数据加载
	 */
	private  AsyEvent asyEvent2 = new AsyEvent() {
		// Used only for tab switches: shows a blocking loading dialog, closes it on either
		// outcome, and then hands everything on to asyEvent.
		public void onStart() {
			mLoading.showTitle("数据加载中……");
			asyEvent.onStart();
		}; 
		public void onFailure(Object object) {
			mLoading.close(null);
			asyEvent.onFailure(object);
		};
		public void onSuccess(Object object) {
			mLoading.close(null);
			asyEvent.onSuccess(object);
		};
	};
	
	/**
	 * Created on the main thread, so all view updates from the load callbacks run on the UI thread
	 * in the order they were posted.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 hands the current list to the adapter, restores the footer text and ends any
			// refresh.
			case 1:
				mFriendsAdapter.setList(friendList);
				mFriendsAdapter.notifyDataSetChanged();
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				mRefreshableView.finishRefresh();
				break;
			// Code 21 marks a request in progress.
			case 21:
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				break;
			// Code 3 means no more pages: the whole footer is hidden until code 31 shows it again.
			case 3:
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);//设置不可见
				mRefreshableView.finishRefresh();
				mFriendsAdapter.notifyDataSetChanged();
				break;
			// Code 31 shows the footer after a full first page.
			case 31:
				footView.setVisibility(View.VISIBLE);//设置可见
				break;
			// Code 0 and any unknown code only reset the footer text and end the refresh.
			case 0:
			default:
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				mRefreshableView.finishRefresh();
				break;
			}
		};
	};

	/**
	 * Callback for the network-triggered reload.
	 */
	public AsyEvent synchrodataEvent = new AsyEvent() {
		@Override
		public void onSuccess(Object object) {
			Map<String, Object> friendcircle = (Map<String, Object>) object;
			ArrayList<MailModel> tmpFriendsList = (ArrayList<MailModel>) friendcircle.get("friendsList");
			if (tmpFriendsList != null) {
				tmpFriendsList.size();
			}
		};
		@Override
		public void onStart() {}
		@Override
		public void onFailure(Object object) {}
	};

	/**
	 * 页面切换
	 *
	 */
	private class TabsOnClickListener2 implements MyPageTabsView.TabsOnClickListener {
		
		/**
		 * Each tab sets the status filter and reloads from scratch; the fourth and fifth handlers
		 * do nothing, as only three tabs are set up.
		 */
		@Override
		public void firstTabOnClickListener() {
			status = -1;
			loadDataByTabsClick();
		}

		@Override
		public void secondTabOnClickListener() {
			status = 0;
			loadDataByTabsClick();
		}

		@Override
		public void thirdTabOnClickListener() {
			status = 1;
			loadDataByTabsClick();
		}

		@Override
		public void fourthTabOnClickListener() {

		}

		@Override
		public void fifthTabOnClickListener() {

		}
		
		/**
		 * 切换标签后重新加载
		 */
		private void loadDataByTabsClick() {
			// Zeroing both ids makes the next "new" result count as a first page again.
			maxRecordId = 0;
			minRecordId = 0;
		    
		    if (friendList != null) {
		    	// Set before the request so onFailure knows the "new" load came from a tab switch.
		    	flagPageChange = true;
		        friendList.clear();
		        mFriendsAdapter.notifyDataSetChanged();
		        new MailOperator(MailListActivity.this,asyEvent2,(MyApplication)getApplication())
		              .loadMailList(status,modelcode, "new", "" , PAGE_COUNT + "", type,Questiontype);
		    }
		}
	}

	@Override
	public void onClick(View v) {
		// The back button finishes, search opens MailSearchActivity with from and modelcode, and
		// add opens MailIssueActivity for a result with request code 1.
		switch (v.getId()) {
		case R.id.back:finish();break;
		case R.id.right_btn://搜索
			Intent intent = new Intent();
			intent.setClass(MailListActivity.this, MailSearchActivity.class);  
			intent.putExtra("from", from);
			intent.putExtra("modelcode", modelcode);
            startActivity(intent);
			break;
		case R.id.right_second_btn://添加
			Intent imgintent = new Intent(MailListActivity.this,MailIssueActivity.class);
			imgintent.putExtra("resource_type", "2");
			imgintent.putExtra("flagFrom", "PhotographActivity");
			imgintent.putExtra("modelcode", modelcode);
			startActivityForResult(imgintent, 1);
			break;
		default:
			break;
		}
		// The footer is matched by reference after the switch and starts an "old" load keyed by
		// minRecordId.
		if (v == footView) {
			new MailOperator(MailListActivity.this,asyEvent,(MyApplication)getApplication()).loadMailList(status,
					modelcode, "old", minRecordId + "", PAGE_COUNT + "",
					type,Questiontype);
		}
	}
	
	/**
	 * Undoes both registrations from onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(myReceiver);
	};
	
	/**
	 * 显示建设中提示对话框
	 */
	public void showDialog() {
		// Builds a cancelable dialog from item_long_click with a fixed message and a single button
		// that dismisses it.
		View view = getLayoutInflater()
				.inflate(R.layout.item_long_click, null);
		Dialog dlg = new Dialog(this, R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		((TextView) view.findViewById(R.id.title)).setText("温馨提示");
		((TextView) view.findViewById(R.id.textView1)).setText("正在建设中");
		TextView textView2 = ((TextView) view.findViewById(R.id.textView2));
		textView2.setText("确定");
		textView2.setTextColor(Color.rgb(52, 158, 57));
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dlg.show();
		
	}
	
	/**
	 * 网络监听
	 *
	 */
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Reloads only when a connection comes back after being lost and the list is not empty; it
		 * sends maxRecordId as the record id and the current list size as the count.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取代表联网状态的NetWorkInfo对象
			NetworkInfo ni = manager.getActiveNetworkInfo();
			if (ni != null && ni.isConnectedOrConnecting()) {
				// 连接上
				if (!isConn && friendList != null && friendList.size() > 0) {
					int tmpMaxId = maxRecordId;
					new MailOperator(MailListActivity.this,synchrodataEvent,(MyApplication)getApplication()).loadMailList(status,modelcode,"old",  tmpMaxId + "",
							friendList.size() + "", type,Questiontype);
				}
				// Any connected or connecting state counts as online; no active network counts as
				// offline.
				isConn = true;
			} else {
				isConn = false;
			}
		}
	}
}
