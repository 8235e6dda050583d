/*
 * Feeds an expandable list of contact groups and their roster entries, and also supplies the
 * floating header for IphoneTreeView. Nothing is cached: every count, group, child and view lookup
 * calls KernerHouse.instance().getRousterGroup(type, jid) again, so the current type and jid
 * decide what each position means. Group rows either show a normal expandable header or, for the
 * group whose id is "HEAD", a row of shortcut buttons that start other activities. The tree view
 * calls getTreeHeaderState and configureTreeHeader to pin a header, and reports header clicks
 * through onHeadViewClick, which are stored per group position.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.group.ClusterActivity;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ContactPubsubActivity;

import java.util.HashMap;

public class MyExpandableAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	private LayoutInflater mInflater;
	private int type=0;
	private String jid="";
	private IphoneTreeView mIphoneTreeView;
	private Context context;

	/**
	 * Maps a group position to the last header click status passed to onHeadViewClick.
	 * getHeadViewClickStatus reads it back and returns 0 for any position never stored.
	 */
	private HashMap<Integer, Integer> groupStatusMap;

	public MyExpandableAdapter(Context ctx) {
		this.context = ctx;
		mInflater = LayoutInflater.from(ctx);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	public MyExpandableAdapter(Context ctx, IphoneTreeView mIphoneTreeView) {
		this.context = ctx;
		this.mIphoneTreeView = mIphoneTreeView;
		mInflater = LayoutInflater.from(ctx);
		groupStatusMap = new HashMap<Integer, Integer>();
	}	
	
	/**
	 * Both values are passed to getRousterGroup on every data lookup, so calling this switches the
	 * data source for all positions. Counts and views already handed out are not recomputed until
	 * the list asks again.
	 */
	public void setTypeAndExceptJid(int type, String jid){
		this.type = type;
		this.jid = jid;
	}
	
	/**
	 * There are no bounds or null checks here, so a position outside the current group list throws
	 * from the list lookup.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return KernerHouse.instance()
				.getRousterGroup(type, jid).get(groupPosition).getRousterList()
				.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A recycled view already carries its ChildViewHolder as its tag, so findViewById runs only
	 * when a new row is inflated.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView != null) {
			holder = (ChildViewHolder) convertView.getTag();
		} else {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.list_chat_child_item,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.nick);
			holder.signture = (TextView) convertView
					.findViewById(R.id.signature);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.head_photo);
			holder.canEdit = (ImageView) convertView
					.findViewById(R.id.can_edit);
			convertView.setTag(holder);
		}
		StudyRouster roster = KernerHouse.instance()
				.getRousterGroup(type, jid).get(groupPosition).getRousterList()
				.get(childPosition);
		if (roster != null) {
			StudyGroup group = KernerHouse.instance()
					.getRousterGroup(type, jid).get(groupPosition);
			holder.name.setText(roster.getNickName());
			holder.signture.setText(roster.getSignature());
			byte[] b = roster.getHeadImage();
			// The stored avatar is used only when the bytes are non-empty and decode to a bitmap;
			// otherwise a built-in drawable is chosen below. ROLE "2" shows the edit marker in
			// both branches.
			if (b != null && b.length > 0 && Utils.Bytes2Bimap(b) != null) {
				holder.headImg.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(b), 8, 0));
				if (roster.getROLE().equals("2")) {
					holder.canEdit.setVisibility(View.VISIBLE);
				} else {
					holder.canEdit.setVisibility(View.GONE);
				}
			} else {
				// This is the fallback avatar. Type 0 entries get the notify icon when ROLE is
				// "2", and the subscribe icon otherwise. Other types pick the boy or girl icon
				// from whether sex equals "Y", and never show the edit marker.
				if (roster.getType() == 0) {
					if (roster.getROLE().equals("2")) {
						Bitmap bm = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.head_notify);
						holder.headImg.setImageBitmap(ImageTools.toRoundCorner(bm, 8, 0));
						holder.canEdit.setVisibility(View.VISIBLE);
					} else {
						Bitmap bm = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.head_subscribe);
						holder.headImg.setImageBitmap(ImageTools.toRoundCorner(bm, 8, 0));
						holder.canEdit.setVisibility(View.GONE);
					}

				} else {
					if (roster.getSex().equals("Y")) {
						Bitmap bm = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.head_boy);
						holder.headImg.setImageBitmap(ImageTools.toRoundCorner(bm, 8, 0));
					} else {
						Bitmap bm = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.head_girl);
						holder.headImg.setImageBitmap(ImageTools.toRoundCorner(bm, 8, 0));
					}
					holder.canEdit.setVisibility(View.GONE);
				}
			}

			// The group and child positions are stored under the nick and signature ids so a
			// clicked view can be mapped back to its entry. Group rows store -1 as the child.
			convertView.setTag(R.id.nick, groupPosition);
			convertView.setTag(R.id.signature, childPosition);
		}
		return convertView;
	}

	/**
	 * Any exception, such as an out-of-range position or a null list, is reported as 0 children
	 * instead of propagating.
	 */
	public int getChildrenCount(int groupPosition) {
		try {
			return KernerHouse.instance()
					.getRousterGroup(type, jid).get(groupPosition).getRousterList()
					.size();
		} catch (Exception e) {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return KernerHouse.instance()
				.getRousterGroup(type, jid).get(groupPosition);
	}

	public int getGroupCount() {
		return KernerHouse.instance().getRousterGroup(type, jid).size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView != null) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.list_chat_group_item,
					null);
			holder = new GroupViewHolder();
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.expand_layout);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.list_group_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.exe_pand);
			holder.groupView = convertView;
			holder.childrenCoun = (TextView) convertView
					.findViewById(R.id.member_count);
			holder.director = (TextView) convertView.findViewById(R.id.divider);
			holder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.head);
			convertView.setTag(holder);
		}
		StudyGroup group = KernerHouse.instance()
				.getRousterGroup(type, jid).get(groupPosition);
		if (group != null) {
			// The "HEAD" group hides the expandable header and shows the shortcut layout instead.
			// All other groups do the reverse.
			if (group.getId().equals("HEAD")) {
				holder.relativeLayout.setVisibility(View.GONE);
				holder.rootLayout.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayout.setVisibility(View.VISIBLE);
				holder.rootLayout.setVisibility(View.GONE);
			}
			holder.groupName.setText(group.getName());
			holder.childrenCoun.setText(String.valueOf(group.getRousterList()
					.size()) + context.getString(R.string.people));
			// This branch is empty, so the type has no effect on how a group row is drawn.
			if (type != 0) {
			}
		}

		// The shortcut listeners are attached on every bind, whatever the group is. Each one opens
		// ContactPubsubActivity or ClusterActivity with a fixed type extra, for example "002" for
		// nongye_type here. Every inflated group row must contain all of these ids.
		convertView.findViewById(R.id.pubsub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				intent.putExtra("nongye_type","002");
				context.startActivity(intent);
			}
		});

		convertView.findViewById(R.id.pubsub2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(context, ContactPubsubActivity.class);
				intent2.putExtra("nongye_type","001");
				context.startActivity(intent2);
			}
		});
		convertView.findViewById(R.id.pubsub3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent();
				intent3.setClass(context, ContactPubsubActivity.class);
				intent3.putExtra("nongye_type", "003");
				context.startActivity(intent3);
			}
		});
		convertView.findViewById(R.id.pubsub4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent4 = new Intent();
				intent4.setClass(context, ClusterActivity.class);
				intent4.putExtra("cluster_type", "001");
				context.startActivity(intent4);
			}
		});
		convertView.findViewById(R.id.pubsub6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent();
				intent5.setClass(context,ContactPubsubActivity.class);
				intent5.putExtra("nongye_type", "0");
				context.startActivity(intent5);
			}
		});
		convertView.findViewById(R.id.pubsub7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent6 = new Intent();
				intent6.setClass(context,ClusterActivity.class);
				intent6.putExtra("cluster_type", "0");
				context.startActivity(intent6);
			}
		});
		convertView.findViewById(R.id.groups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent7 = new Intent();
				intent7.setClass(context,ClusterActivity.class);
				intent7.putExtra("cluster_type", "002");
				context.startActivity(intent7);
			}
		});
		// A child position of -1 marks this view as a group row when its tags are read back.
		convertView.setTag(R.id.nick, groupPosition);
		convertView.setTag(R.id.signature, -1);
		// An expanded group shows the open icon and hides the divider. A collapsed group shows the
		// close icon and the divider.
		if (isExpanded) {
			// 展开
			holder.image.setImageResource(R.drawable.open_expand);
			holder.director.setVisibility(View.GONE);
		} else {
			// 收起
			holder.image.setImageResource(R.drawable.close_expand);
			holder.director.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group 0 never gets a floating header. For a group with 3 children, childPosition 2 returns 2
	 * (push the header up). childPosition -1 returns 0 when the group is collapsed, and any other
	 * position returns 1. For a group with 0 children, childCount - 1 is -1, so childPosition -1
	 * returns 2 before the collapsed check is reached. The collapsed check reads mIphoneTreeView,
	 * which only the two-argument constructor sets.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 0: header hidden, 1: header visible, 2: header pushed up
		if (groupPosition == 0) {
			return 0;
		}
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * 悬浮区域的数据布局
	 */
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Fills the pinned header from the same group data used by getGroupView, looking up views
		// by the same ids. It always shows the open icon, whatever the expansion state.
		TextView groupName = (TextView) header.findViewById(R.id.list_group_name);
		ImageView image = (ImageView) header.findViewById(R.id.exe_pand);
		TextView childrenCount = (TextView) header.findViewById(R.id.member_count);
		StudyGroup group = (StudyGroup) getGroup(groupPosition);
		if (group != null) {
			groupName.setText(group.getName());
			childrenCount.setText(String.valueOf(group.getRousterList().size())
					+ context.getString(R.string.people));
		}
		image.setImageResource(R.drawable.open_expand);
	}

	public void onHeadViewClick(int groupPosition, int status) {
		// Clicks on group 0 are not stored, which matches group 0 never having a floating header.
		if (groupPosition != 0)
			groupStatusMap.put(groupPosition, status);
	}

	/**
	 * 获取头的实时点击状态
	 */
	public int getHeadViewClickStatus(int groupPosition) {
		// Stored values are unboxed from the map. Positions with no entry report 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	/**
	 * Holds the group row views, looked up once when the row is inflated and reused through the
	 * view's tag.
	 */
	private class GroupViewHolder {
		RelativeLayout relativeLayout;
		LinearLayout rootLayout;
		TextView groupName;
		ImageView image;
		View groupView;
		TextView childrenCoun;
		ImageView canEdit;
		TextView director;
	}

	private class ChildViewHolder {
		TextView name;
		TextView signture;
		ImageView headImg;
		public ImageView canEdit;

	}
}
