/*
 * Lets the user pick output channels from a list loaded over the network and returns the choice to
 * the calling screen. The list is handed to equipmentOutPutQuery and read back on success. Each
 * entry's isOpen flag ("1" selected, "0" not) drives its row image. selectCount tracks how many
 * entries are selected; the select-all image, row taps and the OK button all read and update it.
 * OK returns "all", a comma-joined list of output codes, or "none", under the extra "data" with
 * result code 3.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HanHuaData;
import com.mx.dj.bagui.R;

import java.util.ArrayList;

/**
 * 输出控制
 * 
 */
public class ChannelControl extends BaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private MyAdapter myAdapter;
	private ArrayList<HanHuaData> mlistDatas =new ArrayList<HanHuaData>();
	private Button commiteButton;//确认按钮
	private ProgressBar progressBar;
	private ImageView selectAllImageView;
	/**
	 * Number of entries whose isOpen is "1". It must stay in step with the flags, because
	 * select-all and OK compare it with the list size.
	 */
	private int selectCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelcontrol);
		commiteButton = (Button) findViewById(R.id.btn_ok);
		commiteButton.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.list);
		
		findViewById(R.id.btn_chenal).setOnClickListener(this);
		myAdapter = new MyAdapter();
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		selectAllImageView = (ImageView)findViewById(R.id.selectall_imageview);
		selectAllImageView.setOnClickListener(this);
		mListView.setAdapter(myAdapter);
		// The request runs after the adapter is attached, so the notifyDataSetChanged call on
		// success redraws the rows.
		getOutPutId();
	}
	// 获取通道
	private void getOutPutId() {
		try {
			MyApplication app = (MyApplication) getApplication();

			app.getNetInterFace().equipmentOutPutQuery(mlistDatas,
					new GetInterFace.HttpInterface() {
						@Override
						public void onStart() {
							progressBar.setVisibility(View.VISIBLE);
						}
						@Override
						public void onResult(GetNetData.GETDATA_STATE state, String message,
								String strResult) {
							// On success, entries already open are counted, and any closed entry
							// turns the select-all image to closed; otherwise that image keeps its
							// layout default. On failure the server message is toasted.
							if (state == GetNetData.GETDATA_STATE.OK) {
							// 成功后
							progressBar.setVisibility(View.GONE);
							selectAllImageView.setVisibility(View.VISIBLE);
							for (int i = 0; i < mlistDatas.size(); i++) {
								if (mlistDatas.get(i).isOpen.equals("1")) {
									selectCount++;
								} else {
									selectAllImageView
											.setImageResource(R.drawable.campus_closeed_sel);
								}
							}
							myAdapter.notifyDataSetChanged();
						} else {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(ChannelControl.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		} catch (Exception ex) {
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectall_imageview:
			// When every entry is selected, a tap clears them all; otherwise it selects them all.
			// For example, with 3 of 5 selected, all 5 become "1" and selectCount becomes 5.
			if (selectCount == mlistDatas.size()) {		
				selectAllImageView
				.setImageResource(R.drawable.campus_closeed_sel);
				for (HanHuaData hanHuaData:mlistDatas) {
					hanHuaData.isOpen = "0";
				}
				myAdapter.notifyDataSetChanged();
				selectCount = 0;
			} else {
				selectAllImageView
				.setImageResource(R.drawable.campus_open_sel);
				for (HanHuaData hanHuaData:mlistDatas) {
					hanHuaData.isOpen = "1";
				}
				myAdapter.notifyDataSetChanged();
				selectCount = mlistDatas.size();
			}
			break;
		case R.id.btn_ok:
			//确定
			Intent intent = new Intent();
			String output="";
			// With codes 10, 11 and 12 where only the first and third are selected, the result is
			// "10,12".
			if (selectCount==mlistDatas.size()) {
				output="all";
			} else {
			   for (HanHuaData hanHuaData:mlistDatas) {
				   if (hanHuaData.isOpen.equals("1")) {
					   if (output.length()>0) {
						   output=output+","+hanHuaData.outputcode;
					   } else {
						   output= hanHuaData.outputcode;
					   }
				   }
			   }
			}
			// Nothing selected is sent as "none" instead of an empty string.
			if (output.length()==0) {
			   output="none";
			}
			
			intent.putExtra("data", output);
			// The caller receives result code 3 together with the "data" string.
			setResult(3, intent);
			// 退出界面
			finish();
			break;
		case  R.id.btn_chenal:
			finish();
			break;
		}			
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlistDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports item id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call, but it is replaced by the tagged one when a
			// row is recycled.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.channel_select_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.isopened);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.channelname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HanHuaData hanHuaData=mlistDatas.get(position);
			
			if (hanHuaData.isOpen.equals("0")) {
				viewHolder.imageView
						.setImageResource(R.drawable.campus_closeed_sel);
			} else {
				viewHolder.imageView
						.setImageResource(R.drawable.campus_open_sel);
			}
			// The listener is set again on every bind, so a recycled row always acts on the item
			// at its current position.
			final ImageView  imageView =viewHolder.imageView;
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hanHuaData.isOpen.equals("0")) {
						imageView
								.setImageResource(R.drawable.campus_open_sel);
						// Count first, then compare with the list size so the select-all image
						// turns open only when the last entry is picked. Any deselect turns it
						// closed.
						selectCount++;
						if (selectCount==mlistDatas.size()) {
							selectAllImageView
							.setImageResource(R.drawable.campus_open_sel);
						}
						hanHuaData.isOpen = "1";
					} else {
						imageView
								.setImageResource(R.drawable.campus_closeed_sel);
						selectCount--;
						selectAllImageView
						.setImageResource(R.drawable.campus_closeed_sel);
						hanHuaData.isOpen = "0";
					}
					
				}
			});
			viewHolder.nameTextView.setText(hanHuaData.outputname);
			return convertView;
		}
	}
	public class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
	}

}
