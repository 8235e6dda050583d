/*
 * Binds question discussion replies to list rows. getView recycles a row through ViewHolder and
 * fills in the name, avatar, relative time and content. It then hands the row to setMsgs2Show,
 * which shows text, a single image or a picture grid according to the item's resource type.
 * Avatars load through ImageLoader with the shared options, while single images go through
 * imageLoadingListener, which scales large bitmaps against mGridViewItemWidth before showing them.
 * Tapping a single image or a grid cell calls picPriview, which starts ImagePagerActivity with the
 * item's url list and the tapped index.
 */
package com.mx.torvazo.adapter;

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
import com.mx.torvazo.model.MyQuestionDiscuss;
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

public class MyQuestionDiscussAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyQuestionDiscuss> mList = new ArrayList<MyQuestionDiscuss>();
	/**
	 * Width in pixels passed to each grid adapter and to the grid layout update, and also used as
	 * the scaling threshold in imageLoadingListener; it stays 0 until setListViewWidth is called.
	 */
	private int mGridViewItemWidth = 0;
	/**
	 * Used for every avatar load: images are stretched to the view and cached in memory and on
	 * disk, and the same head drawable shows while loading, for an empty url and on failure.
	 */
	public DisplayImageOptions options;

	public MyQuestionDiscussAdapter(Context context) {
		this.mContext = context;
		/* 加载网络图片 */
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.head_boy)
				.showImageForEmptyUri(R.drawable.head_boy)
				.showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
				.cacheOnDisc(true).build();
				
	}

	public void setListViewWidth(int mGridViewItemWidth) {
		this.mGridViewItemWidth = mGridViewItemWidth;
	}

	/**
	 * Keeps the caller's list object itself and does not call notifyDataSetChanged, so the caller
	 * must refresh the view after changing it.
	 */
	public void setList(List<MyQuestionDiscuss> list) {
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
		// The row index doubles as the id, so an item's id changes when rows before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated and its child views are looked up once and
		// stored in the tag, while a reused row gets them back from the tag, so every view below
		// must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.friend_discuss_list_item, null);
			holder.iv_top_padding = (LinearLayout) convertView
					.findViewById(R.id.iv_top_padding);
			holder.discussIcon = (ImageView) convertView
					.findViewById(R.id.iv_discuss_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.reply_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.reply_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ivOneImg = (ImageView) convertView
					.findViewById(R.id.iv_oneimg);
			holder.gvImgs = (MyGridView) convertView
					.findViewById(R.id.gv_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final MyQuestionDiscuss friendDiscuss = mList.get(position);
		// Only the first row shows the discussion icon and the top padding; other rows hide the
		// icon with INVISIBLE, which keeps its space, but remove the padding entirely with GONE.
		if (position == 0) {
			holder.discussIcon.setVisibility(View.VISIBLE);
			holder.iv_top_padding.setVisibility(View.VISIBLE);
		} else {
			holder.discussIcon.setVisibility(View.INVISIBLE);
			holder.iv_top_padding.setVisibility(View.GONE);
		}
		
		// An empty user name gets a fixed anonymous label instead; a null name would throw here on
		// length().
		if (friendDiscuss.getUser_name().length() == 0) {
			holder.user_name.setText("匿名");
		} else {
			holder.user_name.setText(friendDiscuss.getUser_name());
		}
		
		ImageLoader.getInstance().displayImage(
				friendDiscuss.getHead_imgurl(), holder.headImg,options);
		
		// The time is shown as the interval that Utils.getInterval computes from the reply time
		// and the current time that the item carries.
		holder.reply_time.setText(Utils.getInterval(
				friendDiscuss.getReply_time_long(),
				friendDiscuss.getCur_time_long()));
		
		holder.reply_content
		.setText(ExpressionUtil.getExpressionString(mContext,
				friendDiscuss.getReply_content(),0));
		
		// setMsgs2Show runs last, so it can overwrite the content text and its visibility
		// according to the resource type.
		setMsgs2Show(holder, friendDiscuss);
		return convertView;
	}

	/**
	 * Holds the child views of one row so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public ImageView discussIcon;
		public LinearLayout iv_top_padding;
		public TextView user_name;
		public ImageView headImg;
		public TextView reply_time, reply_content;
		public ImageView ivOneImg;
		public MyGridView gvImgs;
	}

	private void setMsgs2Show(final ViewHolder viewHolder,
			final MyQuestionDiscuss friendDiscuss) {
		// The resource type is parsed as an int, so it must be numeric text or parseInt throws.
		// Type 1 is text only, 2 is images only, and 4 is plain text with images; any other value
		// leaves the visibility and text as they are.
		switch (Integer.parseInt(friendDiscuss.getResourcetype())) {
		case 1:
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			viewHolder.gvImgs.setVisibility(View.GONE);
			viewHolder.ivOneImg.setVisibility(View.GONE);
			// The text keeps its expressions, as getView set it.
			viewHolder.reply_content.setText(ExpressionUtil.getExpressionString(mContext,
					friendDiscuss.getReply_content(), 0));
			break;
		case 2:
			viewHolder.reply_content.setVisibility(View.GONE);

			if (viewHolder.gvImgs != null) {

				// One picture goes into the single ImageView, which imageLoadingListener sizes,
				// and a tap opens the preview at index 0. More than one picture goes into the
				// grid, and none hides both views.
				if (friendDiscuss.getPicUrlsList().size() == 1) {
					viewHolder.ivOneImg.setVisibility(View.VISIBLE);
					viewHolder.ivOneImg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The cast requires getPicUrlsList to return an ArrayList; otherwise a
							// ClassCastException is thrown on tap.
							picPriview((ArrayList<String>) friendDiscuss
									.getPicUrlsList(), 0);
						}
					});
					viewHolder.gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							friendDiscuss.getPicUrlsList().get(0),
							viewHolder.ivOneImg, imageLoadingListener);

				} else if (friendDiscuss.getPicUrlsList().size() > 1) {

					viewHolder.ivOneImg.setVisibility(View.GONE);
					viewHolder.gvImgs.setVisibility(View.VISIBLE);
					// A new grid adapter is built on every bind, so a recycled grid always shows
					// this item's urls.
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(
							mContext, friendDiscuss.getPicUrlsList(),
							mGridViewItemWidth);
					viewHolder.gvImgs.setAdapter(gridViewAdapter);
					viewHolder.gvImgs
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The grid passes the tapped cell's position, so the preview
									// opens on that picture.
									picPriview(
											(ArrayList<String>) friendDiscuss
													.getPicUrlsList(), position);
								}
							});

					// The grid's layout params are recomputed from mGridViewItemWidth after its
					// adapter is set.
					Utils.updateGridViewLayoutParams(viewHolder.gvImgs, 3,
							mGridViewItemWidth, "2");
				} else {
					viewHolder.ivOneImg.setVisibility(View.GONE);
					viewHolder.gvImgs.setVisibility(View.GONE);
				}

			}
			break;
		case 4:
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			// Unlike type 1, this sets the raw reply text, so the expression-converted text that
			// getView set is replaced by the plain string.
			viewHolder.reply_content.setText(friendDiscuss.getReply_content());

			if (viewHolder.gvImgs != null) {

				if (friendDiscuss.getPicUrlsList().size() == 1) {
					viewHolder.ivOneImg.setVisibility(View.VISIBLE);
					viewHolder.ivOneImg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									picPriview(
											(ArrayList<String>) friendDiscuss
													.getPicUrlsList(), 0);
								}
							});
					viewHolder.gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							friendDiscuss.getPicUrlsList().get(0),
							viewHolder.ivOneImg, imageLoadingListener);

				} else if (friendDiscuss.getPicUrlsList().size() > 1) {

					viewHolder.ivOneImg.setVisibility(View.GONE);
					viewHolder.gvImgs.setVisibility(View.VISIBLE);
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(
							mContext, friendDiscuss.getPicUrlsList(),
							mGridViewItemWidth);
					viewHolder.gvImgs.setAdapter(gridViewAdapter);
					viewHolder.gvImgs
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									picPriview(
											(ArrayList<String>) friendDiscuss
													.getPicUrlsList(), position);
								}
							});

					Utils.updateGridViewLayoutParams(viewHolder.gvImgs, 3,
							mGridViewItemWidth,  "2");
				}else{
					viewHolder.ivOneImg.setVisibility(View.GONE);
					viewHolder.gvImgs.setVisibility(View.GONE);
				}

			}
			
			break;
		}
	}

	/**
	 * Shared by every single-image load; it acts only on completion and casts the view it receives
	 * to ImageView.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();

			// Shrink images whose longer side exceeds twice the grid item width
			if (width >= height && width >= mGridViewItemWidth * 2) {
				// With a grid item width of 200 and an 800x600 image, the width is the longer side
				// and 800 >= 400, so the factor is 400 / 800 = 0.5. A 300x300 image is below 400
				// on both sides and is set unscaled.
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2)
						/ width);
			} else if (width < height && height >= mGridViewItemWidth * 2) {
				loadedImage = Utils.scalePic(loadedImage, (float) (mGridViewItemWidth * 2)
						/ height);
			}
			((ImageView) view).setImageBitmap(loadedImage);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Puts all the urls under "imgs", the index to start on under "img_position" and type 0 into
	 * the bundle, then starts the activity from mContext.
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
