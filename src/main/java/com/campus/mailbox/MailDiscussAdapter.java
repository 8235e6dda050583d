package com.campus.mailbox;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MailDiscussAdapter extends BaseAdapter {

	private Context mContext;
	private List<MailDiscuss> mList = new ArrayList<MailDiscuss>();
	private int mItemWidth;

	public MailDiscussAdapter(Context context) {
		this.mContext = context;
	}

	public void setListViewWidth(int itemWidth) {
		this.mItemWidth = itemWidth;
	}

	public void setList(List<MailDiscuss> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}
}
