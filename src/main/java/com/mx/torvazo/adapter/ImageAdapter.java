/*
 * Shows a grid of photos held as ItemData, decoding each file's bitmap lazily on a three-thread
 * pool and caching it in the item. Decode results return to the adapter's thread through a
 * Handler. There, items whose decode gave no bitmap are removed and the view is refreshed. Each
 * cell marks checked items with a highlight background and labels the photo with a time parsed
 * from its file name.
 */
package com.mx.torvazo.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.conmon.Utils;
import com.campus.hscroll.ItemData;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片列表
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ItemData> photos;
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration;
	LayoutInflater inflater;
	/**
	 * At most three decodes run at once; extra requests queue in the pool.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Created with no looper argument, so it posts to the thread that constructed the adapter.
	 */
	private Handler handler= new Handler();

	public ImageAdapter(Context c, ArrayList<ItemData> list) {
		mContext = c;
		photos = list;
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.campus_grid_view_item, null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.sel_layout);
			holder.picName = (TextView) convertView.findViewById(R.id.photo_name);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		try {
			ItemData iData = photos.get(position);
			// The load is asynchronous, so the check below usually still finds no bitmap; the cell
			// shows an empty image until the posted notifyDataSetChanged rebinds it.
			if(iData.getBitmap()==null){
				loadImageFromSd(position);
			}
			if (iData.getBitmap() != null) {
				holder.imgView.setImageBitmap(iData.getBitmap());
				// 重新设置图片真实高度
				holder.imgView.getLayoutParams().height = holder.imgView
						.getMeasuredWidth();
			} else {
				holder.imgView.setImageBitmap(null);
			}

			if (iData.isCheck()) {
				holder.linearLayout
						.setBackgroundResource(R.drawable.campus_photo_sel_bg);
			} else
				holder.linearLayout
						.setBackgroundColor(Color.WHITE);
			String name=iData.getImgPath();
			// The file name between the last slash and its four-character extension must be
			// numeric; for "a/123.jpg" this yields "123", read as milliseconds for the date label.
			// Any parse failure ends in the empty catch, leaving the label unchanged.
			name=name.substring(name.lastIndexOf("/")+1,name.length()-4);
			holder.picName.setText(Utils.getDataTime(new Date(Long.valueOf(name))));
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * 在后台线程从SD卡加载图片，加载失败则移除该项
	 * 
	 * @param id
	 */
	private void loadImageFromSd(final int id) {
		// The item is taken here, on the adapter's thread; the worker only decodes, and the list
		// itself changes only on the adapter's thread.
		final ItemData iData=photos.get(id);
		executorService.submit(new Runnable() {

			public void run() {

				try {
					// The file is decoded with the bounds 360 and 360 passed to Utils.getImage;
					// the result is stored on the item so later binds reuse it.
					iData.setBitmap(Utils.getImage(iData.getImgPath(),360,360));
					handler.post(new Runnable() {
						public void run() {
							// A null bitmap means the file could not be decoded, so the item is
							// removed from the list before the refresh.
							if(iData.getBitmap()==null){
								photos.remove(iData);
							}
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Cached in each cell's tag so rebinding reuses the looked-up views.
	 */
	private class Holder {
		public ImageView imgView;
		public LinearLayout linearLayout;
		public TextView picName;
		
	}

}
