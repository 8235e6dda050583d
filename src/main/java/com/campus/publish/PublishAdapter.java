/*
 * Binds a list of publish entries to rows that show the entry's text, its first image (or a
 * rounded placeholder), and a time interval. A tap on a row opens PublishDetailsInfo with the
 * entry and the computed grid item width. Callers swap the data with setList. setListViewWidth
 * should be called before any tap, because the width it stores is passed along unchanged and
 * otherwise stays 0.
 */
package com.campus.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PublishAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PublishModel> mList = new ArrayList<PublishModel>();
	private String userAccount = "";
	private int mGridViewItemWidth = 0;
	private String flagFrom;
	public DisplayImageOptions options;
	public DisplayImageOptions optionsVideo;
	public PublishAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.resource).showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory(true).cacheOnDisc(true).build();
		optionsVideo = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.resource).showImageForEmptyUri(R.drawable.resource)
				.showImageOnFail(R.drawable.resource).cacheInMemory(true).cacheOnDisc(true).build();
		userAccount = PreferencesUtils.getSharePreStr(mContext, "account_username");
	}
	
	public void setFlagFrom(String flagFrom) {
		this.flagFrom = flagFrom;
	}
	public void setListViewWidth(int maxWidth) {
		// Reserves 92 dp of padding and splits the rest into three columns. For example, maxWidth
		// 1080 with 92 dp converting to 276 px gives (1080 - 276) / 3 = 268.
		mGridViewItemWidth = (maxWidth - Utils.dip2px(mContext, 92.0F)) / 3;
	}
	public void setList(List<PublishModel> list) {
		// Stores the caller's list reference rather than copying it, and does not call
		// notifyDataSetChanged itself.
		this.mList = list;
	}

	public List<PublishModel> getList() {
		return mList;
	}
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		// Recycles rows: a new row is inflated only when no convert view is given, and the holder
		// in its tag avoids repeated findViewById calls.
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.list_publish_item, null);
			holder = new ViewHolder();
			holder.picImg = (ImageView) contentView.findViewById(R.id.user_img);
			holder.time =(TextView) contentView.findViewById(R.id.tv_time);
			holder.content=(TextView) contentView.findViewById(R.id.title);
			contentView.setTag(holder);
			
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		final PublishModel questionModel=mList.get(position);
		holder.content.setText(questionModel.getContent());
		holder.picImg.setBackgroundResource(R.drawable.resource);
		// The tag is set to the image list's string form just before the check below, so that
		// check passes whenever the entry has at least one image.
		holder.picImg.setTag(questionModel.getImgcontentList().toString());
		holder.picImg.setBackgroundResource(R.drawable.resource);
		if(questionModel.getImgcontentList().size()>0&&holder.picImg.getTag() != null
				&& holder.picImg.getTag().equals(questionModel.getImgcontentList().toString())){

			// Only the first image URL is loaded, using the stretched, memory- and disk-cached
			// options built in the constructor.
			ImageLoader.getInstance().displayImage(questionModel.getImgcontentList().get(0),holder.picImg,options);
		}else{
			// With no images, the placeholder drawable is decoded and rounded instead, so a
			// recycled row never keeps another entry's picture.
			Bitmap bitemp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.resource);
			holder.picImg.setImageBitmap(ImageTools.toRoundCorner(bitemp,8,1));
		}
		
		holder.time.setText(Utils.getInterval(questionModel.getCreateTimeLong(), questionModel.getCur_time_long()));
		// The listener is replaced on every bind, so a recycled row always opens the entry it
		// currently shows.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, PublishDetailsInfo.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("friend", questionModel);
				mBundle.putInt("mGridViewItemWidth", mGridViewItemWidth);
				mBundle.putString("from", "FriendCircleActivity");
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});

		return contentView;
	}

	/**
	 * Caches a row's child views, stored in the row's tag.
	 */
	private class ViewHolder {
		ImageView picImg;
		public TextView  content, time;
	}
}
