/*
 * Backs a list of PublishDiscuss replies. setList supplies the rows, setListViewWidth gives the
 * cell width that both the picture grid and the single-picture scaling use, and getView fills a
 * recycled row through a ViewHolder. Each row shows name, avatar, time and text, then setMsgs2Show
 * uses resourcetype to choose which of the text, single picture and grid stay visible. Picture
 * taps go to picPriview, which starts ImagePagerActivity with the URL list and the tapped index.
 */
package com.campus.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.utils.ExpressionUtil;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息发布评论列表 (PublishDetailsInfo), after MyQuestionDiscussAdapter: author, avatar, relative time and,
 * by resourcetype, the text (1), the pictures (2) or both (4); a tapped picture opens ImagePagerActivity.
 * MailDiscussAdapter and StudyForumDiscussAdapter are this adapter under their screens' names.
 */
public class PublishDiscussAdapter extends BaseAdapter {
	/**
	 * This context inflates rows, builds grid adapters and starts the image pager.
	 */
	private Context mContext;
	/**
	 * The list starts empty, so getCount is 0 before setList. setList keeps the caller's list
	 * itself rather than a copy, and the list must not be null.
	 */
	private List<? extends PublishDiscuss> mList = new ArrayList<PublishDiscuss>();
	/**
	 * Set this before rows are shown; the grid layout and the two-cell picture limit are both
	 * worked out from it.
	 */
	private int mGridViewItemWidth = 0;
	/**
	 * These are the avatar options: head_boy shows while loading, for an empty URL and on failure,
	 * and loaded avatars are cached in memory and on disc.
	 */
	public DisplayImageOptions options;

	public PublishDiscussAdapter(Context context) {
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.head_boy)
				.showImageForEmptyUri(R.drawable.head_boy)
				.showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/** The width of one picture cell. */
	public void setListViewWidth(int mGridViewItemWidth) {
		this.mGridViewItemWidth = mGridViewItemWidth;
	}

	public void setList(List<? extends PublishDiscuss> list) {
		this.mList = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, a row is inflated and its views are cached in a holder kept as the
		// tag. A recycled row reuses those views, so every visibility below has to be set on every
		// path.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.friend_discuss_list_item, null);
			holder.iv_top_padding = (LinearLayout) convertView.findViewById(R.id.iv_top_padding);
			holder.discussIcon = (ImageView) convertView.findViewById(R.id.iv_discuss_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImg = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.reply_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.reply_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ivOneImg = (ImageView) convertView.findViewById(R.id.iv_oneimg);
			holder.gvImgs = (MyGridView) convertView.findViewById(R.id.gv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PublishDiscuss friendDiscuss = mList.get(position);
		// Only the first row shows the reply icon and the top padding. The icon goes INVISIBLE and
		// keeps its space, while the padding goes GONE and frees its space; recycled rows need
		// both reset.
		if (position == 0) {
			holder.discussIcon.setVisibility(View.VISIBLE);
			holder.iv_top_padding.setVisibility(View.VISIBLE);
		} else {
			holder.discussIcon.setVisibility(View.INVISIBLE);
			holder.iv_top_padding.setVisibility(View.GONE);
		}
		// getUser_name must not be null here.
		if (friendDiscuss.getUser_name().length() == 0) {
			holder.user_name.setText("匿名");
		} else {
			holder.user_name.setText(friendDiscuss.getUser_name());
		}
		ImageLoader.getInstance().displayImage(friendDiscuss.getHead_imgurl(), holder.headImg, options);
		// Both the reply time and the current time come from the reply's own fields.
		holder.reply_time.setText(Utils.getInterval(friendDiscuss.getReply_time_long(),
				friendDiscuss.getCur_time_long()));
		holder.reply_content.setText(ExpressionUtil.getExpressionString(mContext,
				friendDiscuss.getReply_content(), 0));
		setMsgs2Show(holder, friendDiscuss);
		return convertView;
	}

	private class ViewHolder {
		public ImageView discussIcon;
		public LinearLayout iv_top_padding;
		public TextView user_name;
		public ImageView headImg;
		public TextView reply_time, reply_content;
		public ImageView ivOneImg;
		public MyGridView gvImgs;
	}

	private void setMsgs2Show(final ViewHolder viewHolder, final PublishDiscuss friendDiscuss) {
		// parseInt throws NumberFormatException on an empty or non-numeric resourcetype. Values
		// other than 1, 2 and 4 leave the content and picture views as the recycled row had them.
		switch (Integer.parseInt(friendDiscuss.getResourcetype())) {
		case 1:
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			// For text only, both picture views are hidden so a recycled picture row shows none.
			viewHolder.gvImgs.setVisibility(View.GONE);
			viewHolder.ivOneImg.setVisibility(View.GONE);
			viewHolder.reply_content.setText(friendDiscuss.getReply_content());
			break;
		case 2:
			// For pictures only, showPictures then decides between the single view and the grid.
			viewHolder.reply_content.setVisibility(View.GONE);
			showPictures(viewHolder, friendDiscuss);
			break;
		case 4:
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			viewHolder.reply_content.setText(friendDiscuss.getReply_content());
			showPictures(viewHolder, friendDiscuss);
			break;
		}
	}

	/** One picture in the single ImageView, two or more in the three-column grid, none hides both. */
	private void showPictures(final ViewHolder viewHolder, final PublishDiscuss friendDiscuss) {
		// With exactly one URL, the single view takes it, the grid is hidden, and a tap opens the
		// pager at index 0.
		if (friendDiscuss.getPicUrlsList().size() == 1) {
			viewHolder.ivOneImg.setVisibility(View.VISIBLE);
			viewHolder.ivOneImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cast relies on the list being an ArrayList, as splitUrls makes it.
					picPriview((ArrayList<String>) friendDiscuss.getPicUrlsList(), 0);
				}
			});
			viewHolder.gvImgs.setVisibility(View.GONE);
			// The picture loads through imageLoadingListener, which scales the bitmap before
			// setting it.
			ImageLoader.getInstance().displayImage(friendDiscuss.getPicUrlsList().get(0),
					viewHolder.ivOneImg, imageLoadingListener);
		} else if (friendDiscuss.getPicUrlsList().size() > 1) {
			viewHolder.ivOneImg.setVisibility(View.GONE);
			viewHolder.gvImgs.setVisibility(View.VISIBLE);
			// A new grid adapter is made on every bind, so a recycled row never keeps the previous
			// reply's pictures.
			MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(mContext,
					friendDiscuss.getPicUrlsList(), mGridViewItemWidth);
			viewHolder.gvImgs.setAdapter(gridViewAdapter);
			viewHolder.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					picPriview((ArrayList<String>) friendDiscuss.getPicUrlsList(), position);
				}
			});
			Utils.updateGridViewLayoutParams(viewHolder.gvImgs, 3, mGridViewItemWidth, "2");
		} else {
			viewHolder.ivOneImg.setVisibility(View.GONE);
			viewHolder.gvImgs.setVisibility(View.GONE);
		}
	}

	/** Shrinks a picture whose longer side exceeds two cells. */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The longer side is kept to at most two cells. With a cell width of 150, a 600×400
			// image gets factor 300/600 = 0.5 and becomes 300×200. A 200×250 image is under 300 on
			// both sides and stays as it is. A square image takes the width branch.
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			if (width >= height && width >= mGridViewItemWidth * 2) {
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2) / width);
			} else if (width < height && height >= mGridViewItemWidth * 2) {
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2) / height);
			}
			((ImageView) view).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * The URLs go in as imgs, the starting index as img_position, and type as 0. These keys must
	 * match what ImagePagerActivity reads.
	 */
	private void picPriview(ArrayList<String> imgs, int position) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		bundle.putStringArrayList("imgs", imgs);
		bundle.putInt("type", 0);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
