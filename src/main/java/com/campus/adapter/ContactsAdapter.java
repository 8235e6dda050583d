/*
 * Adapter for an ExpandableListView of contact groups. Each ContactStruct is a group row showing
 * its name, and the people in its children list are the child rows showing name and phone.
 * Positions serve as ids, none of which are stable, and each row is inflated once and then reused
 * through convertView.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.campus.conmon.ContacPserson;
import com.campus.conmon.ContactStruct;
import com.mx.dj.bagui.R;

import java.util.ArrayList;

/** The contacts of an emergency plan: a group row (its name) and one row per person (name and phone). */
public class ContactsAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Held by reference, so after changing the groups or their children the owner must call
	 * notifyDataSetChanged.
	 */
	private ArrayList<ContactStruct> mList;

	public ContactsAdapter(Context context, ArrayList<ContactStruct> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's live children list; ContactStruct creates it on construction, so a
		// group without people gives 0.
		return mList.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are just positions, which change when the list changes, so they are declared
		// unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.campus_contacts_group_item, parent, false);
		}
		ContactStruct group = mList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.campus_group_name)).setText(group.getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.campus_contacts_child_item, parent, false);
		}
		ContacPserson person = mList.get(groupPosition).getChildren().get(childPosition);
		((TextView) convertView.findViewById(R.id.campus_user_name)).setText(person.getUserName());
		((TextView) convertView.findViewById(R.id.campus_user_phone)).setText(person.getUserPhone());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Person rows are for display only; they are not selectable, so they take no child clicks.
		return false;
	}
}
