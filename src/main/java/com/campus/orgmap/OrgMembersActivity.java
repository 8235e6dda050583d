/*
 * Shows organization members as expandable groups of people. On create, the cached "ORG_MEMBER"
 * JSON is parsed and posted to the handler so something shows at once, then fresh data is
 * requested. OrgOperator writes each successful response back into that cache. Pull-to-refresh
 * requests again at most once per 5 seconds, and a delayed handler message always ends the refresh
 * animation 2 seconds later. Tapping a member opens RousterCardActivity with that StudyRouster.
 */
package com.campus.orgmap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.torvazo.view.RTPullListView;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.RousterCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: OrgMembersActivity
 * @Description: 组织成员Activity
 */
public class OrgMembersActivity extends BaseActivity {

	private IphoneTreeView mTreeView;

	private MyExpandableAdapter mTreeAdapter;
	private LayoutInflater mInflater;

	/**
	 * Set true in onStop and false in onResume.
	 */
	private boolean isStopFlush = true;

	/**
	 * Makes the single-group auto-expand happen only on the first list delivered through the
	 * handler.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Time of the last request; 0 lets the next pull request at once, and onFailure resets it to 0
	 * so a failed load can be retried without waiting.
	 */
	private long lastFlushTime;

	private AsyEvent mEvent = new AsyEvent(){

		@Override
		public void onSuccess(Object object) {
			// OrgOperator.getOrgMembers passes an ArrayList<StudyGroup> here. This path replaces
			// the groups but does not touch the refresh view or expansion.
			List<StudyGroup> ls = (List<StudyGroup>)object;
			mTreeAdapter.setGroup(ls);
			mTreeAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object object) {
			lastFlushTime = 0;
			Toast.makeText(OrgMembersActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
		}
	};

	private com.mx.torvazo.view.RTPullListView mRefreshableView;
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView view) {
			// Message 2 matches no case in the handler, so it only finishes the refresh and shows
			// the views. It is queued before the network check, so the animation stops even when
			// offline.
			handler.sendEmptyMessageDelayed(2, 2000);
			if(!StudyApplication.mIsNetConnect){
				return ;
			}
			// 两次刷新间隔超过5秒才重新请求
			if(lastFlushTime==0||System.currentTimeMillis()-lastFlushTime>5000){
				lastFlushTime = System.currentTimeMillis();
				new OrgOperator(OrgMembersActivity.this, mEvent).getOrgMembers();
			}
		}
	};

	/*
	 * 更新联系人ui
	 */
	Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// Only message 1 carries a list, under the key "list". Every message falls through to
			// finishing the refresh and making both views visible.
			switch (msg.what) {
			case 1:

				Bundle bundle = msg.getData();
				List<StudyGroup> ls = (List<StudyGroup>) bundle.getSerializable("list");
				mTreeAdapter.setGroup(ls);
				// A lone group is opened automatically, but only once, so a later cached reload
				// does not reopen it after the user collapses it.
				if(ls != null && ls.size()==1 && isFirstLoad){
					mTreeView.expandGroup(0);

					isFirstLoad = false;
				}
				mTreeAdapter.notifyDataSetChanged();
				break;
			}
			mRefreshableView.finishRefresh();

			mTreeView.setVisibility(View.VISIBLE);
			mRefreshableView.setVisibility(View.VISIBLE);
		};

	};

	@SuppressWarnings("deprecation")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third);
		String title = getIntent().getStringExtra("title");
		if(title == null || title.length() == 0){
			((TextView)this.findViewById(R.id.tv_title_content)).setText("组织成员");
		}else{

			((TextView)this.findViewById(R.id.tv_title_content)).setText(title);
		}

		mRefreshableView = (com.mx.torvazo.view.RTPullListView)
				findViewById(R.id.refresh_contact);
		mRefreshableView.setRefreshListener(refreshLister);
		mTreeView = (IphoneTreeView)this.findViewById(R.id.expand_listview);
		mTreeView.setHeaderView(mInflater.inflate(
				R.layout.list_chat_group_director, mTreeView, false));
		mTreeAdapter = new MyExpandableAdapter(this, mTreeView);
		mTreeView.setAdapter(mTreeAdapter);
		mTreeView.setOnChildClickListener(new onChildClickListenerImpl());
		mTreeView.setOnGroupClickListener(new onGroupClickListenerImpl());
		mTreeView.setOnGroupExpandListener(new onGroupExpandListenerImpl());
		mTreeView.setOnGroupCollapseListener(new onGroupCollapseListenerImpl());
		mTreeView.setGroupIndicator(null);

		this.findViewById(R.id.button_add).setVisibility(View.GONE);
		this.findViewById(R.id.button_update).setVisibility(View.GONE);
		this.findViewById(R.id.search).setVisibility(View.GONE);
		((ImageView)this.findViewById(R.id.back_btn))
		.setImageResource(R.drawable.btn_back_drawable);
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The tree stays hidden until the handler's first message makes it visible.
		mTreeView.setVisibility(View.GONE);
		// Cached data is posted before the network request so the list appears without waiting.
		loadData();
		// Stamped before the request, so a pull within 5 seconds of opening does not send a
		// duplicate request.
		lastFlushTime = System.currentTimeMillis();
		new OrgOperator(OrgMembersActivity.this, mEvent).getOrgMembers();

	}

	/**
	 * 加载数据
	 */
	public void loadData() {

		ArrayList<StudyGroup> groups = new ArrayList<StudyGroup>();

		try{
			// With no cache or unreadable JSON the exception is swallowed. An empty list is still
			// posted, which reveals the views.
			String result = PreferencesUtils.getSharePreStr(this, "ORG_MEMBER");
			JSONObject jsonObject = new JSONObject(result);
			OrgOperator.getMemberFromObject(jsonObject,groups);
		}catch(Exception e){
		}

		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", groups);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopFlush = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStopFlush = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class onGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false leaves expand and collapse to the list's default handling, which
			// then fires the expand and collapse listeners below.
			return false;
		}

	}

	private class onGroupExpandListenerImpl implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// 1 marks the group expanded in the adapter's header state, and the collapse listener
			// passes 0.
			mTreeAdapter.onHeadViewClick(groupPosition,1);
		}
	}

	private class onGroupCollapseListenerImpl implements
	ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			mTreeAdapter.onHeadViewClick(groupPosition,0);
		}
	}

	private class onChildClickListenerImpl implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Indexes into the adapter's current groups, so the positions must match the list the
			// adapter last drew.
			StudyRouster rouster = mTreeAdapter.getGroup().get(groupPosition)
					.getRousterList().get(childPosition);
			Intent intent = new Intent();
			intent.setClass(OrgMembersActivity.this, RousterCardActivity.class);
			intent.putExtra("rouster", rouster);
			startActivity(intent);
			// Returning false does not consume the click.
			return false;
		}

	}
}
