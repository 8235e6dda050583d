/*
 * Shows a list of image URI strings in a grid, where each cell is a square of the width passed in.
 * Images load through Universal Image Loader's shared instance, and one set of display options
 * built in the constructor is reused for every cell.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private int itemWidth;
	private boolean flagWidth = false;
	DisplayImageOptions options;

	public MyGridViewAdapter(Context mContext, List<String> mList,
			int gridViewItemWidth) {
		this.mContext = mContext;
		this.mList = mList;
		this.itemWidth = gridViewItemWidth;
		// The same drawable is used as the placeholder, for an empty URI and on load failure.
		// Results are cached in memory and on disk and are stretched to fill the cell exactly.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.add_format_down)
				.showImageForEmptyUri(R.drawable.add_format_down)
				.showImageOnFail(R.drawable.add_format_down).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.friend_gridview_item,
					null);
			ImageView iView = (ImageView) convertView
					.findViewById(R.id.iv_friend_pic);
			// The tag holds the ImageView itself rather than a holder object, so it is read back
			// directly below.
			convertView.setTag(iView);
		}
		ImageView iView = (ImageView) convertView.getTag();
		// The cast requires the ImageView's parent in the layout to be a LinearLayout. Height and
		// width are both reset on every bind, so recycled cells stay square at itemWidth.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iView
				.getLayoutParams();
		params.height = itemWidth;
		params.width = itemWidth;
		iView.setLayoutParams(params);
		// The image loads asynchronously from the URI string at this position, and the placeholder
		// shows until it arrives.
		ImageLoader.getInstance()
				.displayImage(mList.get(position), iView, options);

		return convertView;
	}

}
