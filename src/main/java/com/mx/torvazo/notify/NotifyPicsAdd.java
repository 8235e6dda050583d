/*
 * Shows a grid with a camera tile first and then every picture path from MediaStore, and keeps the
 * paths the user ticks in tap order. onCreate reads the limit, loads the paths, then wires the
 * done button and the grid. Grid positions are path indices plus one because of the camera tile.
 * mPaths is loaded once, while mSelected changes on each tap and drives both the done label and
 * the check boxes.
 */
package com.mx.torvazo.notify;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 * <p>
 * Picks up to "count" (int extra) of the device's pictures (MediaStore, newest first). 完成 posts
 * IPitcureSelEvent with the chosen paths joined by ';' and closes; the first cell is the camera tile,
 * which closes with result code 1 so that the caller opens the camera instead.
 */
public class NotifyPicsAdd extends BaseActivity {

	/** Result code that asks the caller to take a picture instead. */
	public static final int RESULT_CAMERA = 1;

	/**
	 * Upper limit of picks, from the "count" extra, 9 when absent; a count of 0 lets nothing be
	 * picked.
	 */
	private int mCount;
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Paths in the order they were ticked; the done button joins them in this order.
	 */
	private List<String> mSelected = new ArrayList<String>();
	private TextView mDone;
	private PicsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify_pics_add);
		mCount = getIntent().getIntExtra("count", 9);
		loadPictures();
		mDone = (TextView) findViewById(R.id.notify_pics_done);
		// Needs mDone assigned on the line above, or showCount would hit a null view.
		showCount();
		findViewById(R.id.notify_pics_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked no event is posted and the screen just closes; otherwise
				// picks "a.jpg" then "b.jpg" post "a.jpg;b.jpg".
				if (mSelected.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (String path : mSelected) {
						if (sb.length() > 0) {
							sb.append(';');
						}
						sb.append(path);
					}
					EventBus.getDefault().post(new IPitcureSelEvent(sb.toString()));
				}
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.notify_pics_grid);
		mAdapter = new PicsAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is always the camera tile, so it never reaches the path lookup below.
				if (position == 0) {
					setResult(RESULT_CAMERA);
					finish();
					return;
				}
				// Shifted by one for the camera tile: position 3 is mPaths.get(2).
				String path = mPaths.get(position - 1);
				// A tick already present is removed first, so unticking works even at the limit;
				// with mCount 9 and 9 picked, a tenth path only shows the toast.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < mCount) {
					mSelected.add(path);
				} else {
					Toast.makeText(NotifyPicsAdd.this, getString(R.string.publish_pics_too_many, mCount),
							Toast.LENGTH_SHORT).show();
				}
				showCount();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves mPaths empty, so the grid shows only the camera tile.
		if (cursor == null) {
			return;
		}
		try {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(column));
			}
		} finally {
			// Closed in finally so the cursor is released even when getColumnIndexOrThrow throws
			// for a missing column.
			cursor.close();
		}
	}

	private void showCount() {
		mDone.setText(getString(R.string.publish_pics_done, mSelected.size(), mCount));
	}

	private class PicsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : mPaths.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(NotifyPicsAdd.this, R.layout.notify_pics_add_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.notify_pics_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.notify_pics_check);
			// Cancels any pending load for this reused view so an older picture cannot land on a
			// cell now showing another path or the camera.
			ImageLoader.getInstance().cancelDisplayTask(image);
			if (position == 0) {
				image.setImageResource(R.drawable.publish_camera);
				check.setVisibility(View.GONE);
			} else {
				String path = mPaths.get(position - 1);
				// Cleared first so the recycled cell shows no old picture while the new one loads.
				image.setImageDrawable(null);
				ImageLoader.getInstance().displayImage("file://" + path, image);
				check.setVisibility(View.VISIBLE);
				check.setChecked(mSelected.contains(path));
			}
			return convertView;
		}
	}
}
