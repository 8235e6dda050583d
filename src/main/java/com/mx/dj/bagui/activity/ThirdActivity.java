/*
 * A page view that MainTabActivity embeds through getView(). It shows the contact tree, and its
 * adapter is set to type 0 with my own jid excluded. Pull-to-refresh and the update button both
 * call reload. That either starts a roster download, which later ends with an IRosterEvent of type
 * 1, or it schedules mHandler to end the pull after 2 s. Roster events redraw the adapter and, on
 * the first load that has a friends group, open that group once. The buttons open the search
 * screen, the contact-search popup or a contact's card.
 */
package com.mx.dj.bagui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mx.dj.bagui.R;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.Interceptor.IRousterAddEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.adapter.MyExpandableAdapter;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.torvazo.view.MyPopUpWindow;
import com.mx.torvazo.view.RTPullListView;

import de.greenrobot.event.EventBus;

/**
 * The contacts tab (a page of MainTabActivity, shown from getView()) on layout activity_third: the
 * roster of KernerHouse.getRousterGroup(0, my jid) (the shortcut row first, then the groups) in a
 * contact tree. Pulling down or the update button reloads the roster from the server; a contact
 * opens its card (RousterCardActivity), add opens SearchRousterActivity, search the contact
 * search popup. The owner must call removeEvent().
 */
public class ThirdActivity extends View implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private RTPullListView mRefreshableView;
	private IphoneTreeView mTreeView;
	private MyExpandableAdapter mAdapter;
	private String mJid;
	private boolean mExpanded;

	/**
	 * Created while the page is being built, so the message runs on that thread's looper. Any
	 * message only ends the pull-to-refresh animation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mRefreshableView.finishRefresh();
		}
	};

	public ThirdActivity(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.activity_third, null);
		// The trimmed login serves as my jid, both to exclude myself from the tree and to look up
		// the tapped contact.
		mJid = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		((TextView) mView.findViewById(R.id.tv_title_content)).setText(R.string.main_my_info);
		mView.findViewById(R.id.back).setVisibility(View.GONE);
		mView.findViewById(R.id.button_add).setOnClickListener(this);
		mView.findViewById(R.id.button_update).setOnClickListener(this);
		mView.findViewById(R.id.search).setOnClickListener(this);

		mRefreshableView = (RTPullListView) mView.findViewById(R.id.refresh_contact);
		mRefreshableView.setRefreshListener(new RTPullListView.RefreshListener() {
			@Override
			public void onRefresh(RTPullListView view) {
				reload();
			}
		});
		mTreeView = (IphoneTreeView) mView.findViewById(R.id.expand_listview);
		mTreeView.setHeaderView(inflater.inflate(R.layout.list_chat_group_director, mTreeView, false));
		mAdapter = new MyExpandableAdapter(context, mTreeView);
		// The arguments here must match the ones used in onChildClick's getRousterGroup(0, mJid).
		// The tapped positions are looked up in that list, so the two must hold the same groups in
		// the same order.
		mAdapter.setTypeAndExceptJid(0, mJid);
		mTreeView.setAdapter(mAdapter);
		mTreeView.setGroupIndicator(null);
		mTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Group 0 is the shortcut row, so groupPosition already lines up with the
				// getRousterGroup list, with no offset.
				StudyRouster rouster = KernerHouse.instance().getRousterGroup(0, mJid).get(groupPosition)
						.getRousterList().get(childPosition);
				Intent intent = new Intent(mContext, RousterCardActivity.class);
				intent.putExtra("rouster", rouster);
				mContext.startActivity(intent);
				return true;
			}
		});
		mTreeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Tells the adapter each group's open state: 1 when it expands, 0 when it
				// collapses.
				mAdapter.onHeadViewClick(groupPosition, 1);
			}
		});
		mTreeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				mAdapter.onHeadViewClick(groupPosition, 0);
			}
		});
		// Runs before any roster has loaded, so it does something only if KernerHouse already
		// holds groups. Otherwise the type 1 event does the expanding later.
		expandFriends();
		EventBus.getDefault().register(this);
	}

	public View getView() {
		return mView;
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	/** Asks for the roster again; without a network or a download, the pull ends after 2 s. */
	private void reload() {
		// If there is no network, or updateContanct(2) returns false, no type 1 event will end the
		// pull, so the delayed message does it after 2000 ms.
		if (!StudyApplication.mIsNetConnect
				|| !StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2)) {
			mHandler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/** Opens the first real group (my friends) once there is one. */
	private void expandFriends() {
		// More than one group means a real group exists besides the shortcut row at 0. mExpanded
		// makes this happen only once, so a group the user collapses is not reopened by a later
		// load.
		if (!mExpanded && mAdapter.getGroupCount() > 1) {
			mTreeView.expandGroup(1);
			mExpanded = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add:
			mContext.startActivity(new Intent(mContext, SearchRousterActivity.class));
			break;
		case R.id.button_update:
			reload();
			break;
		case R.id.search:
			View title = mView.findViewById(R.id.title);
			// The negative y offset, equal to the title's height, lifts the drop-down so it starts
			// at the title's top edge and covers the title bar.
			new MyPopUpWindow(mContext, 1).showAsDropDown(title, 0, -title.getHeight());
			break;
		}
	}

	/** 0: the roster is loading; 1: it was loaded; other: it changed. */
	public void onEventMainThread(IRosterEvent event) {
		// Type 0 shows the progress indicator. Type 1 ends the pull, hides the indicator and opens
		// the friends group once. Every other type only redraws.
		if (event.getType() == 0) {
			mView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else if (event.getType() == 1) {
			mRefreshableView.finishRefresh();
			mView.findViewById(R.id.progress).setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			expandFriends();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(IRousterAddEvent event) {
		mAdapter.notifyDataSetChanged();
	}
}
