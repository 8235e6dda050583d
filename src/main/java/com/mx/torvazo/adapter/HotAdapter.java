/*
 * Binds ResourceItem rows to an adapter view and groups consecutive rows by their business module.
 * Only the first row of each module run shows a header with the module icon and name. A row may
 * also show a content block with a title, a description, a rounded thumbnail and three counters.
 * Images load through the shared Universal Image Loader, with one option set per image kind.
 * Tapping the content opens WebviewActivity, and tapping the header's enter text opens News or
 * ResourceExplorerActivity, configured from the module's JSON data.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.news.News;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Tools;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

public class HotAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
	/**
	 * Options for the content thumbnail; every placeholder case (loading, empty URI, failure) uses
	 * the same default drawable and results are cached in memory and on disc.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions iconOptions;

	public HotAdapter(Context context, ArrayList<ResourceItem> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.andr_newsdef_sma)
		.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
		.showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory()
		.cacheOnDisc().build();
		// Options for the module header icon, with its own placeholder drawable for loading, empty
		// URI and failure.
		iconOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.nx_icons00).
				showImageForEmptyUri(R.drawable.nx_icons00).
				showImageOnFail(R.drawable.nx_icons00)
				.cacheInMemory(true).
				cacheOnDisc(true).
				build();
	}

	/**
	 * Only swaps the backing list reference; nothing is redrawn until the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<ResourceItem> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ResourceItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built here but is replaced by the one stored in the view's tag when a
		// row view is reused.
		ViewHolder viewHolder = new ViewHolder();
		final ResourceItem item = list.get(position);;
		if (convertView== null) {
			convertView = View.inflate(context, R.layout.list_hot_item, null);
			viewHolder.llTop = (LinearLayout)convertView.findViewById(R.id.ll_top);
			viewHolder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_content);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvEnter = (TextView)convertView.findViewById(R.id.tv_enter);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.user_img);
			viewHolder.typeName = (TextView) convertView.findViewById(R.id.type);
			viewHolder.count1 = (TextView) convertView.findViewById(R.id.favority_count);
			viewHolder.count2 = (TextView) convertView.findViewById(R.id.share_count);
			viewHolder.count3 = (TextView) convertView.findViewById(R.id.support_count);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For position 0, get(-1) throws and the empty catch leaves itemLast null, so the first
		// row always shows its header.
		ResourceItem itemLast = null;
		try {
			itemLast = list.get(position - 1);
		} catch (Exception e) {
		}
		final BusinessItem businessItem = item.getItem();
		// A header appears only when module_index differs from the previous row; for indexes A, A,
		// B the header shows on rows 0 and 2 and is hidden on row 1.
		if (itemLast != null && item.getItem().module_index.equals(itemLast.getItem().module_index)) {
			viewHolder.llTop.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(businessItem.module_icon, viewHolder.icon, iconOptions);
			viewHolder.tvName.setText(businessItem.module_name);
			viewHolder.llTop.setVisibility(View.VISIBLE);
		}

		// A row whose URL, title and description are all null is header-only, so its content block
		// is hidden.
		if (item.getUrl() == null && item.getTitle() == null && item.getResDesc() == null) {
			viewHolder.rlContent.setVisibility(View.GONE);
		} else {
			viewHolder.rlContent.setVisibility(View.VISIBLE);
			viewHolder.title.setText(item.getTitle());
			viewHolder.typeName.setText(item.getResDesc());
			// The video marker is shown when the type name contains the Chinese word for video; it
			// is looked up by id on each bind rather than kept in the holder.
			if(item.getTypeName().contains("视频")){
				convertView.findViewById(R.id.iv_video_flag).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.iv_video_flag).setVisibility(View.GONE);
			}

			// The suffix is appended to the image URL before loading; the listener replaces
			// whatever the loader shows with a rounded bitmap.
			ImageLoader.getInstance().displayImage(item.getImageUrl()+"_160x120", viewHolder.headPhoto, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the bundled resource drawable is decoded and rounded with
					// ImageTools.toRoundCorner (arguments 8, 1).
					Bitmap roundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.resource);
					Bitmap roundConcerImage = ImageTools.toRoundCorner(
							roundBitmap, 8, 1);
					((ImageView) view).setImageBitmap(roundConcerImage);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// A loaded bitmap is rounded with arguments 4, 1, while the null case falls
					// back to the same rounded drawable used on failure.
					if (loadedImage != null) {
						((ImageView) view).setImageBitmap(ImageTools.toRoundCorner(loadedImage, 4, 1));
					} else {
						Bitmap roundBitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.resource);
						Bitmap roundConcerImage = ImageTools.toRoundCorner(
								roundBitmap, 8, 1);

						((ImageView) view).setImageBitmap(roundConcerImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

		// Listeners are reattached on every bind so a reused view always acts on the item it
		// currently shows.
		viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String resString = item.getUrl();

				Intent intent = new Intent(context,WebviewActivity.class);
				// Type 1 items open as news and carry the extra news id and flag; any other type
				// opens as a resource browse page.
				if(item.getType() == 1){
					intent.putExtra("title", "详 情");
					intent.putExtra("FromFlag", "News");
					intent.putExtra("newsid", item.getResIdl());
				}else {
					intent.putExtra("title", "资源浏览");
				}
				intent.putExtra("url", resString);  
				intent.putExtra("from", 0);
				intent.putExtra("pic", item.getImageUrl());
				intent.putExtra("resid", item.getResIdl());
				intent.putExtra("restitle", item.getTitle());
				intent.putExtra("shouCangType","2");
				intent.putExtra("subId", item.getSubId());
				intent.putExtra("dataJson", item.getDataJson());
				context.startActivity(intent);
			}
		});
		viewHolder.tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The module's JSON data is parsed on each tap, and the keys read below come from
				// that map.
				Map<String, String> map = Tools.getMapForJson(businessItem.module_data);
				// Type 1 opens the news channel with its text type; any other type opens the
				// resource channel with the bookcode and ksid from the map.
				if (item.getType() == 1) {//进入新闻频道
					Intent intent=new Intent();
					intent.setClass(context, News.class);
					intent.putExtra("texttype",map.get("texttype"));
					intent.putExtra("title", map
							.get("mod_name"));
					context.startActivity(intent);
				} else {//进入资源频道
					Intent i = new Intent();
					i.setClass(context, ResourceExplorerActivity.class);
					i.putExtra("bookcode", map
							.get("bookcode"));
					i.putExtra("ksid", map
							.get("ksid"));
					i.putExtra("title", map
							.get("mod_name"));
					context.startActivity(i);
				}
			}
		});
		// Each count is concatenated with an empty string so setText gets text rather than a
		// number.
		viewHolder.count1.setText(item.getFavorityCount()+"");
		viewHolder.count2.setText(item.getShareCount()+"");
		viewHolder.count3.setText(item.getSupportCount()+"");
		return convertView;
	}
	/**
	 * Filled once when a row view is inflated and stored as its tag, so later binds skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		LinearLayout llTop;
		ImageView icon;//业务图标
		TextView tvName;
		TextView tvEnter;
		TextView message;
		ImageView headPhoto;
		TextView title;
		TextView typeName;
		TextView count1;
		TextView count2;
		TextView count3;
		RelativeLayout rlContent;
	}
}
