/*
 * Feeds an IphoneTreeView with StudyGroup rows whose children are StudyRouster members, and
 * supplies the pinned header that the tree view draws over the list. A group whose id is "HEAD"
 * renders as a panel of shortcut buttons that start ContactPubsubActivity or ClusterActivity with
 * a type extra. Other groups show a name, a member count and an expand arrow. Member rows pick an
 * avatar from stored image bytes or from role, type and sex. Every row view is tagged with its
 * group position under R.id.nick and its child position under R.id.signature (-1 for group rows),
 * so code holding a row can recover where it sits.
 */
package com.campus.orgmap;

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
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ContactPubsubActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter{
	private LayoutInflater mInflater;
	private List<StudyGroup> mGroups = new ArrayList<StudyGroup>();
	private Context context;
	/**
	 * Maps a group position to the header status last passed to onHeadViewClick; group 0 is never
	 * stored.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	/**
	 * Set only by the second constructor; getTreeHeaderState reads it for group rows, so an
	 * adapter used as a tree-header provider needs that constructor.
	 */
	private IphoneTreeView mIphoneTreeView;
	public MyExpandableAdapter(Context mContext) {
		this.context = mContext;
		mInflater = LayoutInflater.from(mContext);
		groupStatusMap = new HashMap<Integer, Integer>();
	}
	public MyExpandableAdapter(Context mContext
			,IphoneTreeView iphoneTreeView) {
		this.context = mContext;
		this.mIphoneTreeView=iphoneTreeView;
		mInflater = LayoutInflater.from(mContext);
		groupStatusMap = new HashMap<Integer, Integer>();
	}
	/**
	 * Keeps the caller's list itself, not a copy; call notifyDataSetChanged afterwards so the tree
	 * redraws.
	 */
	public void setGroup(List<StudyGroup> g){
		mGroups = g;
	}
	public List<StudyGroup> getGroup(){
		return mGroups;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getRousterList().get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cholder ;
		// A recycled view already carries its holder in the plain tag, so the lookups below run
		// once per inflated row.
		if (convertView != null) {
			cholder = (ChildViewHolder) convertView.getTag();
		}else{
			cholder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.list_chat_child_item, null);
			cholder.name = (TextView) convertView.findViewById(R.id.nick);
			cholder.signture = (TextView) convertView.findViewById(R.id.signature);
			cholder.headImg = (ImageView) convertView.findViewById(R.id.head_photo);
			cholder.canEdit=(ImageView) convertView.findViewById(R.id.can_edit);
			convertView.setTag(cholder);
		}
		StudyRouster rouster = mGroups.get(groupPosition).getRousterList().get(childPosition);
		if (rouster!=null) {
			StudyGroup group = mGroups.get(groupPosition);
			cholder.name.setText(rouster.getNickName());
			cholder.signture.setText(rouster.getSignature());
			byte[] bitmap = rouster.getHeadImage();
			// Avatar order is: decodable stored bytes first, then type 0 members chosen by role,
			// then sex "Y" versus anything else. For example, a member with no image, type 1 and
			// sex "N" gets the girl icon with the edit mark hidden. The mark shows only for ROLE
			// "2" in the first two branches.
			if (bitmap!=null&&bitmap.length>0&&Utils.Bytes2Bimap(bitmap)!=null) {
				cholder.headImg.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(bitmap),8,0));
				if(rouster.getROLE().equals("2")){
					cholder.canEdit.setVisibility(View.VISIBLE);
				}else{
					cholder.canEdit.setVisibility(View.GONE);
				}
			}else if(rouster.getType()==0){
				if(rouster.getROLE().equals("2")){
					Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_notify);
					cholder.headImg.setImageBitmap(ImageTools.toRoundCorner(bit,8,0));
					cholder.canEdit.setVisibility(View.VISIBLE);
				}else{
					Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_subscribe);
					cholder.headImg.setImageBitmap(ImageTools.toRoundCorner(bit,8,0));
					cholder.canEdit.setVisibility(View.GONE);
				}
			}else if(rouster.getSex().equals("Y")){
					Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_boy);
					cholder.headImg.setImageBitmap(ImageTools.toRoundCorner(bit,8,0));
					cholder.canEdit.setVisibility(View.GONE);
			}else{
				Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_girl);
				cholder.headImg.setImageBitmap(ImageTools.toRoundCorner(bit,8,0));
				cholder.canEdit.setVisibility(View.GONE);
			}
			// Positions are stored under separate id keys so they do not overwrite the holder kept
			// in the plain tag.
			convertView.setTag(R.id.nick, groupPosition);
			convertView.setTag(R.id.signature, childPosition);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any failure, such as a group whose member list is null, yields 0 children instead of an
		// exception.
		int count=0;
		try {
			count=mGroups.get(groupPosition).getRousterList().size();
		} catch (Exception e) {}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gholder;
		if (convertView != null) {
			gholder = (GroupViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.list_chat_group_item, null);
			gholder = new GroupViewHolder();
			gholder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.expand_layout);
			gholder.groupName=(TextView) convertView.findViewById(R.id.list_group_name);
			gholder.image=(ImageView) convertView.findViewById(R.id.exe_pand);
			gholder.groupView=convertView;
			gholder.childrenCoun=(TextView) convertView.findViewById(R.id.member_count);
			gholder.director=(TextView) convertView.findViewById(R.id.divider);
			gholder.rootLayout=(LinearLayout) convertView.findViewById(R.id.head);
			convertView.setTag(gholder);
		}
		StudyGroup items = mGroups.get(groupPosition);
		if (items!=null) {
			// The "HEAD" group hides the expandable bar and shows the shortcut panel. Both
			// visibilities are reset on every bind so a reused row never keeps the other mode.
			if(items.getId().equals("HEAD")){
				gholder.relativeLayout.setVisibility(View.GONE);
				gholder.rootLayout.setVisibility(View.VISIBLE);
			}else{
				gholder.relativeLayout.setVisibility(View.VISIBLE);
				gholder.rootLayout.setVisibility(View.GONE);
			}
			gholder.groupName.setText(items.getName());
			// The count text is the member list size followed by the people string; for example, 5
			// members gives "5" plus that suffix.
			gholder.childrenCoun.setText(String.valueOf(items.getRousterList().size())+context.getString(R.string.people));
		}
		// Listeners are attached on every bind, so each shortcut in a recycled view starts its
		// activity with its own fixed type extra.
		convertView.findViewById(R.id.pubsub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				intent.putExtra("nongye_type", "002");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.pubsub2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				intent.putExtra("nongye_type", "001");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.pubsub3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				intent.putExtra("nongye_type", "003");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.pubsub4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, ClusterActivity.class);
				intent.putExtra("cluster_type", "001");
				context.startActivity(intent);
			}
		});
		
		convertView.findViewById(R.id.pubsub6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				Intent intent=new Intent();
				intent.setClass(context, ContactPubsubActivity.class);
				intent.putExtra("nongye_type", "0");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.pubsub7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				Intent intent=new Intent();
				intent.setClass(context, ClusterActivity.class);
				intent.putExtra("cluster_type", "0");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.groups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				Intent intent=new Intent();
				intent.setClass(context, ClusterActivity.class);
				intent.putExtra("cluster_type", "002");
				context.startActivity(intent);
			}
		});
		// -1 under R.id.signature marks this view as a group row rather than a member row.
		convertView.setTag(R.id.nick, groupPosition);
		convertView.setTag(R.id.signature, -1);
		// Arrow and divider are set on every bind because a recycled view may come from a group in
		// the other state.
		if (isExpanded) {
			gholder.image.setImageResource(R.drawable.open_expand);
			gholder.director.setVisibility(View.GONE);
		}else{
			gholder.image.setImageResource(R.drawable.close_expand);
			gholder.director.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	// 0: header hidden, 1: header visible, 2: header pushed up
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Group 0 never gets a pinned header. For other groups, the last member returns 2 so the
		// next group's header can push it up, a collapsed group's own row returns 0, and anything
		// else returns 1. For example, in a group with 3 members, child 2 gives 2 and child 0
		// gives 1. An empty group has a count of 0, so its group row (-1) equals count minus 1 and
		// returns 2.
		final int childCount = getChildrenCount(groupPosition);
		if (groupPosition!=0) {
			if ((childPosition == childCount - 1)) {
				return 2;
			} else if ((childPosition == -1 && !mIphoneTreeView
					.isGroupExpanded(groupPosition))) {
				return 0;
			} else {
				return 1;
			}
		}else {
			return 0;
		}
		
	}
	
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Reads the same fields as getGroupView so the pinned header matches the group row beneath
		// it.
		TextView groupName=(TextView)header.findViewById(R.id.list_group_name);
		ImageView image=(ImageView)header.findViewById(R.id.exe_pand);
		TextView childrenCoun=(TextView)header.findViewById(R.id.member_count);
		StudyGroup  group;
		group=(StudyGroup) getGroup(groupPosition);
		if(group !=null){
			groupName.setText(group.getName());
			childrenCoun.setText(String.valueOf(group.getRousterList().size())+context.getString(R.string.people));
		}
		image.setImageResource(R.drawable.open_expand);
		
	}
	
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Clicks on group 0 are dropped, matching getTreeHeaderState, which never pins a header
		// for it.
		if(groupPosition!=0)
			groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups never clicked report status 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
	/**
	 * The holder kept in each group view's plain tag, filled once when the row is inflated.
	 */
	private class GroupViewHolder{
		TextView groupName;
		ImageView image;
		View groupView;
		ImageView canEdit;
		RelativeLayout relativeLayout;
		LinearLayout rootLayout;
		TextView childrenCoun;
		TextView director;
	}
	private class ChildViewHolder{
		TextView name;
		TextView signture;
		ImageView headImg;
		public ImageView canEdit;
	}
}
