/*
 * Binds VotesModel entries to vshow_list_item rows: a banner image loaded through Universal Image
 * Loader, the title, participant and view counts, and the end status. The adapter keeps the exact
 * list given to setList, so its owner must call notifyDataSetChanged after changing it. The banner
 * size comes from the width passed to the constructor, and rows are reused through a ViewHolder
 * kept in each view's tag.
 */
package com.mx.torvazo.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.utils.Utils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class VotesAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount works before setList is called.
	 */
	private List<VotesModel> mList = new ArrayList<VotesModel>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The stub, empty-URI and failure images are all defult_bg_img. RGB_565 uses 2 bytes per
	 * pixel, and images are cached in memory and on disc.
	 */
	public DisplayImageOptions options;
	private int listWidth;
	
	public VotesAdapter(Context context,int width) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showStubImage(R.drawable.defult_bg_img)
		.showImageForEmptyUri(R.drawable.defult_bg_img)
		.showImageOnFail(R.drawable.defult_bg_img)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The image width is the given width minus 70dp, converted to pixels by Utils.dip2px.
		listWidth = width - Utils.dip2px(context, 70);
	}
	public void setList(List<VotesModel> list) {
		// The reference is stored as given, so later changes to the caller's list show up here.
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
		// A new row is inflated and its views looked up only when there is no recycled view;
		// otherwise the holder comes from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vshow_list_item, null);
			holder = new ViewHolder();
			holder.ll_root_container = (LinearLayout) convertView
					.findViewById(R.id.ll_root_container);
			holder.iv_theme_img = (ImageView) convertView
					.findViewById(R.id.iv_theme_img);
			holder.rl_title_container = (RelativeLayout) convertView
					.findViewById(R.id.rl_title_container);
			holder.tv_theme_title = (TextView) convertView
					.findViewById(R.id.tv_theme_title);
			holder.tv_join_num = (TextView) convertView
					.findViewById(R.id.tv_join_num);
			holder.tv_click_num = (TextView) convertView
					.findViewById(R.id.tv_click_num);
			holder.tv_theme_time = (TextView) convertView
					.findViewById(R.id.tv_theme_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VotesModel vShow = mList.get(position);
		
		// This cast needs the image's parent in the row layout to be a RelativeLayout, or it
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_theme_img.getLayoutParams();
		lp.width = listWidth;
		// The height is half of the width minus 2dp. For example, with a width of 900 px and 2dp
		// equal to 6 px, the height is (900-6)/2 = 447.
		lp.height=(listWidth-Utils.dip2px(mContext, 2))/2;
		holder.iv_theme_img.setLayoutParams(lp);
		
		// "_700x" is appended to pic_url before loading.
		ImageLoader.getInstance().displayImage(vShow.getPic_url() + "_700x", holder.iv_theme_img,
				options);
		// Both branches set visibility, so a reused row never shows the title container of its
		// previous item.
		if(vShow.getVote_title()==null||vShow.getVote_title().length()==0){
			holder.rl_title_container.setVisibility(View.GONE);
		}else{
			holder.rl_title_container.setVisibility(View.VISIBLE);
			holder.tv_theme_title.setText(vShow.getVote_title());
		}
		holder.tv_join_num.setText(vShow.getVote_num()+"参与");
		holder.tv_click_num.setText(vShow.getView_num()+"浏览");
		holder.tv_theme_time.setText(vShow.getEnd_flag_desc());
		// An end_flag of "0" is shown in orange and any other value in black. The colour is set on
		// every bind because rows are reused.
		if("0".equals(vShow.getEnd_flag())){
			holder.tv_theme_time.setTextColor(Color.rgb(249, 141, 26));
		}else{
			holder.tv_theme_time.setTextColor(Color.BLACK);
		}
		return convertView;
	}
	
	private class ViewHolder {
		public LinearLayout ll_root_container;
		public ImageView iv_theme_img;
		public RelativeLayout rl_title_container;
		public TextView tv_theme_title;
		public TextView tv_join_num;
		public TextView tv_click_num;
		public TextView tv_theme_time;
	}
}
