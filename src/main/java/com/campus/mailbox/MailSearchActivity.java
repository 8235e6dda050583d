/*
 * Runs a search screen over mailbox entries. Typing switches the top button between cancel and
 * search, and a search sends the trimmed query either to ReservationExpert or to MailOperator,
 * chosen by the launching intent. Both report through asyEvent, which merges each page into
 * friendList, stores the paging cursor in startId and posts codes to handler; after init, only
 * handler shows or hides the footer. Tapping the footer asks for the page after startId. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, and successful
 * MailEvent posts remove or replace entries by prob_id.
 */
package com.campus.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailSearchActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.cancle)
	TextView mOpreator;// 取消或搜索

	@ViewInject(R.id.content)
	EditText mEditText;

	@ViewInject(R.id.listview)
	ListView mListView;

	private MailAdapter mFriendsAdapter;
	/**
	 * Holds every loaded entry; handler case 1 hands it to the adapter, and the cancel path clears
	 * it.
	 */
	private List<MailModel> friendList = new ArrayList<MailModel>();

	private ProgressBar pBarAddMore;
	private TextView tvAddMore;

	private View footView;

	/**
	 * Paging cursor: set from minRecordId of the last non-empty page and sent as the start
	 * argument when the footer is tapped, while a new search sends an empty start instead.
	 */
	private int startId;

	private int listViewWidth;// listView宽度

	private boolean hasMeasured = false;// 是否获取listview宽度
	/**
	 * True once a search has run; it decides whether cancel clears the results or closes the
	 * screen.
	 */
	private boolean flagSearch = false;// 是否已执行搜索
	private String flagFrom;
	/**
	 * When set, cancel and Back both return result code 101 with a "jid" extra instead of
	 * searching.
	 */
	private boolean isFromTeacherActivity = false;//是否从TeacherLibrary跳转过来

	private String modelcode = "";// 模块编码
	private String type = "";
	private int from = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		from = getIntent().getIntExtra("from", 0);
		// An int "from" of 0 gives type "person" and any other value gives "new"; type is passed
		// to SearchMailList.
		if(from ==0 ){
			type = "person";
		}else{
			type = "new";
		}
		// Fills the @ViewInject fields, so it must run after setContentView and before init, which
		// uses them.
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		// Reads "from" again, this time as a String; only "ReservationExpert" selects the
		// reservation path, and any other value, including null, uses MailOperator.
		flagFrom = getIntent().getStringExtra("from");
		String className = getIntent().getStringExtra("class");
		if(className!=null&&className.equals("TeacherLibrary")){
			isFromTeacherActivity = true;
		}
		init();
	}

	private void init() {
		modelcode = getIntent().getStringExtra("modelcode");
		// Null becomes "", so SearchMailList never receives a null module code.
		if (modelcode == null) {
			modelcode = "";
		}
		mOpreator.setOnClickListener(this);
		mOpreator.setText("取消");
		mEditText.addTextChangedListener(tbxSearch_TextChanged);
		// 添加更多
		footView = LayoutInflater.from(this).inflate(
				R.layout.list_foot_addmore, null);
		pBarAddMore = (ProgressBar) footView.findViewById(R.id.pbar_addmore);
		pBarAddMore.setVisibility(View.GONE);
		tvAddMore = (TextView) footView.findViewById(R.id.tv_addmore);
		footView.setOnClickListener(this);
		footView.setVisibility(View.GONE);
		// Added before setAdapter, which older Android versions require for footers; the footer
		// starts hidden.
		mListView.addFooterView(footView);

		mFriendsAdapter = new MailAdapter(this);
		mFriendsAdapter.setType(from);
		mListView.setAdapter(mFriendsAdapter);
		if ("ReservationExpert".equals(flagFrom)) {
			mFriendsAdapter.setFlagFrom("ReservationExpert");
		} else {
			mFriendsAdapter.setFlagFrom("PhotographActivity");
		}
		// 获取listview宽度
		ViewTreeObserver vto = mListView.getViewTreeObserver();
		// Returning true lets each draw go on; the listener stays registered, but hasMeasured
		// limits the width handoff to the first pre-draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					listViewWidth = mListView.getMeasuredWidth();
					mFriendsAdapter.setListViewWidth(listViewWidth);
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			// Returns the typed text as "jid" with code 101 and closes without searching.
			if(isFromTeacherActivity){
				isFromTeacherActivity=false;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("jid", mEditText.getText().toString());
				intent.putExtras(bundle);
				setResult(101, intent);
				finish();
				break;
			}
			// 搜索状态 点击搜索
			if ("搜索".equals(mOpreator.getText())) {
				String value = mEditText.getText().toString().trim();
				// 为空时不搜索
				if (value.length() == 0) {
					// An input that is empty after trimming does nothing, and the label stays
					// "搜索".
					return;
				}
				mOpreator.setText("取消");
				mOpreator.setTextColor(Color.GRAY);
				flagSearch = true;
				if ("ReservationExpert".equals(flagFrom)) {
					// An empty start argument requests a first page; onSuccess clears friendList
					// only when the response's startId is empty.
					new ReservationExpert(MailSearchActivity.this, asyEvent,
							(MyApplication) getApplication())
							.SearchMyReservationList(mEditText.getText()
									.toString().trim(), "new", "10", "");
				} else {
					new MailOperator(MailSearchActivity.this, asyEvent,
							(MyApplication) getApplication()).SearchMailList(type,
							modelcode, mEditText.getText().toString().trim(),
							"");
				}
			}// 点击取消
			else {
				// Without a prior search, this hides the keyboard and closes. After a search,
				// clearing the text fires the watcher, which sets the label to "取消", and message 3
				// hides the footer.
				if (!flagSearch) {// true表示已搜索
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					this.finish();
				} else {
					mOpreator.setTextColor(getResources().getColor(
							R.color.search));
					mEditText.setText("");
					friendList.clear();
					mFriendsAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(3);
				}
				// Reset on both paths, so after a search, the first cancel tap clears the results
				// and the second closes the screen.
				flagSearch = false;
			}
			break;
		default:
			break;
		}
		// The footer asks for the next page. For example, startId 57 is sent as "57", with "old"
		// in place of "new" on the reservation path.
		if (v == footView) {
			if ("ReservationExpert".equals(flagFrom)) {
				new ReservationExpert(MailSearchActivity.this, asyEvent,
						(MyApplication) getApplication())
						.SearchMyReservationList(mEditText.getText()
								.toString().trim(), "old", "10",
								startId+"");
			} else {
				new MailOperator(MailSearchActivity.this, asyEvent,
						(MyApplication) getApplication()).SearchMailList(type,
						modelcode, mEditText.getText().toString().trim(),
						startId+"");
			}
		}
	}

	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text labels the button "取消", and any text labels it "搜索"; the colour is reset
			// on every change.
			if ((s == null) || (0 == s.length())) {
				mOpreator.setText("取消");
			}
			else if ((s != null) && (0 != s.length())) {
				mOpreator.setText("搜索");
			}
			mOpreator.setTextColor(getResources().getColor(R.color.search));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 21 shows the spinner and footer, 1 pushes friendList to the adapter, 3 hides
			// the footer, 2 and 4 show the footer text, and 31 only shows the footer.
			switch (msg.what) {
			case 21:// start
				pBarAddMore.setVisibility(View.VISIBLE);
				tvAddMore.setVisibility(View.GONE);
				footView.setVisibility(View.VISIBLE);
				break;
			case 1:// success
				mFriendsAdapter.setList(friendList);
				mFriendsAdapter.notifyDataSetChanged();
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				break;
			case 3:// 无更多
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				break;
			case 2:
			case 4:// fail
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);
				// Only code 4, sent from onFailure, shows a toast; code 2 marks the start of a
				// fresh first page.
				if (msg.what == 4) {
					Toast.makeText(MailSearchActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 31:// 加载中。。
				footView.setVisibility(View.VISIBLE);
				break;
			default:
				pBarAddMore.setVisibility(View.GONE);
				tvAddMore.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private AsyEvent asyEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			// Expects the keys "friendsList", "startId" and "minRecordId"; minRecordId is parsed
			// from its toString form.
			Map<String, Object> friendcircle = (Map<String, Object>) object;

			ArrayList<MailModel> tmpFriendsList = null;
			String tmpStartId = "";
			int tmpminRecordId = 0;
			tmpFriendsList = (ArrayList<MailModel>) friendcircle.get("friendsList");
			tmpStartId = (String) friendcircle.get("startId");
			tmpminRecordId = Integer.parseInt(friendcircle.get("minRecordId")
					.toString());
			if (tmpFriendsList != null && tmpFriendsList.size() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				// A first page with 7 results clears the old list, then sends 2 (footer shown), 3
				// (fewer than 10, footer hidden) and 1 (adapter refreshed), so the footer ends
				// hidden. With 10 results, the footer stays visible for more.
				if ("".equals(tmpStartId)) {
					friendList.clear();
					handler.sendEmptyMessage(2);
				}
				friendList.addAll(tmpFriendsList);
				startId = tmpminRecordId;
				if (tmpFriendsList.size() < 10) {
					handler.sendEmptyMessage(3);
				}
				handler.sendEmptyMessage(1);
			} else {
				// An empty first page drops the previous query's results.
				if ("".equals(tmpStartId)) {
					friendList.clear();
					mFriendsAdapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onStart() {
			handler.sendEmptyMessage(21);
		}

		@Override
		public void onFailure(Object object) {
			// Empty failure text counts as "no more data" (code 3, no toast), while other text
			// gives code 4 and a toast.
			String str = object.toString();
			if ("".equals(str)) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}
		}

	};

	/**
	 * 删除或更新列表中的条目后刷新列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(MailEvent event) {

		// Only successful events change the list: "000" and "111" just refresh, "333" removes and
		// "666" replaces.
		if (event.mFlagSuccess) {
			if (!"000".equals(event.mFlagType)) {// 000只刷新列表
				if ("111".equals(event.mFlagType)) {// 添加

				} else if ("333".equals(event.mFlagType)) {// 删除
															// 找到要删除条目的id的位置
					String circle_id = event.friend == null ? null
							: event.friend.getProb_id();
					// Removes only the first entry whose prob_id matches; a null id or no match
					// leaves the list unchanged.
					int delPosition = -1;
					for (int i = 0; i < friendList.size(); i++) {
						if (circle_id != null
								&& circle_id.equals(friendList.get(i)
										.getProb_id())) {
							delPosition = i;
							break;
						}
					}
					if (delPosition != -1) {
						friendList.remove(delPosition);
					}
				} else if ("666".equals(event.mFlagType)) {// 更新
															// 找到要更新条目的id的位置
					MailModel friend = event.friend;
					int position = -1;
					for (int i = 0; i < friendList.size(); i++) {
						if (friend != null
								&& friend.getProb_id() != null
								&& friend.getProb_id().equals(
										friendList.get(i).getProb_id())) {
							position = i;
							break;
						}
					}
					if (position != -1) {
						// Stores the event's own object in place of the first match by prob_id.
						friendList.set(position, friend);
					}
				}
			}
			mFriendsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When launched from TeacherLibrary, Back returns an empty "jid" with code 101, then still
		// passes the key to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && isFromTeacherActivity){
			isFromTeacherActivity = false;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("jid", "");
			intent.putExtras(bundle);
			setResult(101, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
