/*
 * A page view that MainTabActivity embeds through getView(). It lists recent messages under a
 * fixed "new friend" header row. loadData reads the recent messages, the type 200 requests and the
 * unread counts from NotifyMessageDb, then redraws. refresh runs loadData and then posts the
 * unread count as badge 2. Both EventBus handlers call refresh, so any message change or arrival
 * reloads the whole page. Tapping a message marks its sender's messages read and posts an on_read
 * event, and this page's own handler picks that up.
 */
package com.mx.dj.bagui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.R;
import com.mx.torvazo.Interceptor.IBadgeEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.Interceptor.INewMessageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.db.NotifyMessageDb;
import com.mx.torvazo.group.ImageAsy;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.service.StudyService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab (a page of MainTabActivity, shown from getView()). A "新朋友" row first (the
 * friend requests, opens FriendHandleActivity), then the messages of NotifyMessageDb, newest
 * first. It reloads on IMessageEvent (a message deleted, all cleared, read) and on new messages,
 * and each time tells the second tab badge the number of unread messages (IBadgeEvent 2).
 * Tapping a message marks its conversation read. The owner must call removeEvent().
 */
public class SecondActivity extends View {

	private Context mContext;
	private View mView;
	private View mNewFriendRow;
	private TextView mEmptyView;
	private ImageAsy mImageAsy;
	private MessageAdapter mAdapter;
	private final List<StudyMessage> mMessages = new ArrayList<StudyMessage>();
	/**
	 * Set by loadData and read when posting the badge, so it must be refreshed before every badge
	 * post.
	 */
	private int mUnreadCount;

	public SecondActivity(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.activity_second, null);
		mImageAsy = new ImageAsy(context, R.drawable.head_boy);
		mEmptyView = (TextView) mView.findViewById(R.id.message_empty);
		ListView listView = (ListView) mView.findViewById(R.id.message_list);
		mNewFriendRow = inflater.inflate(R.layout.list_message_item, listView, false);
		((ImageView) mNewFriendRow.findViewById(R.id.head_photo)).setImageResource(R.drawable.contacts_new_friend);
		((TextView) mNewFriendRow.findViewById(R.id.name)).setText(R.string.contacts_new_friend);
		// The header has to be added before setAdapter. It takes list position 0, so the messages
		// begin at position 1.
		listView.addHeaderView(mNewFriendRow);
		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row arrives as its own view, which is how its click is told apart
				// from a message row.
				if (view == mNewFriendRow) {
					mContext.startActivity(new Intent(mContext, FriendHandleActivity.class));
					return;
				}
				// getItemAtPosition goes through the header-wrapping adapter, so it already
				// subtracts the header. Position 1 gives mMessages.get(0).
				StudyMessage message = (StudyMessage) parent.getItemAtPosition(position);
				// Status 1 is written for every message of this sender. The on_read event that
				// follows makes this page reload and post its new badge.
				DBManager.Instance(mContext).getNotifyMessageDb().updateMessageStatusByGroupJid(1, message.getFromJID());
				EventBus.getDefault().post(new IMessageEvent(message.getFromJID(), IMessageEvent.eMsgExecution.on_read));
			}
		});
		// EventBus keeps the instance registered from here on, so a page dropped without
		// removeEvent() goes on reloading on every event.
		EventBus.getDefault().register(this);
		loadData();
		// the tab shell subscribes to badges after creating its pages
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new IBadgeEvent(2, mUnreadCount));
			}
		});
	}

	public View getView() {
		return mView;
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	/** Reads the messages and the friend requests again. */
	private void loadData() {
		NotifyMessageDb db = DBManager.Instance(mContext).getNotifyMessageDb();
		mMessages.clear();
		List<StudyMessage> requests = new ArrayList<StudyMessage>();
		// With no database, the lists stay empty and newRequests is 0, so the page shows its empty
		// state instead of failing.
		if (db != null) {
			db.queryRecentMessageList(mMessages);
			db.queryChatMessageListByMessageType(requests, 200);
			mUnreadCount = db.queryUnreadCount(null);
		}
		TextView content = (TextView) mNewFriendRow.findViewById(R.id.content);
		if (requests.isEmpty()) {
			content.setText(R.string.contacts_no_request);
		} else {
			// The header's preview text is taken from the last element of the type 200 list.
			content.setText(requests.get(requests.size() - 1).getTextContent());
		}
		// The header's unread badge counts only messages under StudyService.NEW_FRIEND_JID, apart
		// from the tab badge total.
		int newRequests = db == null ? 0 : db.queryUnreadCount(StudyService.NEW_FRIEND_JID);
		TextView unread = (TextView) mNewFriendRow.findViewById(R.id.unread);
		unread.setText(String.valueOf(newRequests));
		unread.setVisibility(newRequests > 0 ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void refresh() {
		loadData();
		// The order matters: the badge reads mUnreadCount, which loadData has just updated.
		EventBus.getDefault().post(new IBadgeEvent(2, mUnreadCount));
	}

	/** on_del: a message was deleted; on_clear: all were; on_read: some were read. */
	public void onEventMainThread(IMessageEvent event) {
		refresh();
	}

	public void onEventMainThread(INewMessageEvent event) {
		refresh();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_message_item, parent, false);
			}
			StudyMessage message = mMessages.get(position);
			mImageAsy.showImage(message.getFromImageURL(), (ImageView) convertView.findViewById(R.id.head_photo));
			String name = message.getFromName();
			((TextView) convertView.findViewById(R.id.name)).setText(
					name == null || name.length() == 0 ? message.getFromJID() : name);
			String text;
			// Type 22 shows the share prefix plus the message title, and type 2 shows a fixed
			// picture label. Every other type shows the text content.
			if (message.getMessageType() == 22) {
				text = mContext.getString(R.string.contacts_share_prefix) + message.getMessageTitle();
			} else if (message.getMessageType() == 2) {
				text = mContext.getString(R.string.contacts_picture);
			} else {
				text = message.getTextContent();
			}
			((TextView) convertView.findViewById(R.id.content)).setText(text);
			return convertView;
		}
	}
}
