/*
 * Shows one level of a hierarchical area list and returns the chosen area to the screen that
 * opened it. Even levels (index 0, 2, …) fetch their rows from the network by parent fid, and each
 * row carries its children in subList. Odd levels show the subList handed over in the "list"
 * extra, with no request. Tapping an item with is_node "0" opens another instance one level deeper
 * for request 99. Tapping any other item returns result 101 with "location" and "areaid", and each
 * parent forwards that result so the whole chain closes.
 */
package com.mx.dj.bagui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.model.LocationItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLocationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Rows on screen, read by both adapters. Odd levels replace it with the intent's list;
	 * getLocation clears and refills it on even levels.
	 */
	private List<LocationItem> pareList = new ArrayList<LocationItem>();

	/**
	 * Compared with each row's area_id by MyAdpterPare to pick the highlighted colours; empty
	 * means no row is highlighted.
	 */
	private String selectPareID = "";// 默认为空，不选中。要选中第一个就直接赋予上去。
	private ListView subListView;
	// 页面开始记录下index 然后级联获取下一级,fid
	MyAdpterSub myAdpterSub = new MyAdpterSub();
	/**
	 * Depth of this screen; 0 is the first level.
	 */
	private int index = 0;
	private int subIndex;
	/**
	 * Stamped into item.type: parents get index + 1 and children get index. For example, at index
	 * 2 parents get "3" and children get "2".
	 */
	private int parIndex;
	private String fid;
	private String from;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_select_location);
			from = getIntent().getStringExtra("from");
			title = getIntent().getStringExtra("title");
			index = getIntent().getIntExtra("index", 0);
			subIndex = index;
			parIndex = subIndex + 1;
			if (title != null && title.length() > 0) {
				((TextView) findViewById(R.id.content_info)).setText(title);
			}
			// When opened from ExpertListActivity the fid extra is never read, so getLocation is
			// called with fid still null.
			if ("ExpertListActivity".equals(from)) {
				((TextView) findViewById(R.id.content_info)).setText("区域选择");
			} else {
				if (index > 0) {
					try {
						fid = getIntent().getStringExtra("fid");
					} catch (Exception e) {
					}
				}
			}
			findViewById(R.id.back).setOnClickListener(this);
			// Runs before the adapter is attached; for ExpertListActivity it puts the "all" row at
			// position 0, which the click handler treats separately.
			initSubList();
			subListView = (ListView) findViewById(R.id.listview_right);

			subListView.setAdapter(myAdpterSub);
			// 奇数级直接使用上一级传入的子列表，偶数级从网络获取
			if (index % 2 == 1) {
				pareList = (List<LocationItem>) getIntent()
						.getSerializableExtra("list");
				myAdpterSub.notifyDataSetChanged();
				findViewById(R.id.progress).setVisibility(View.GONE);
			} else {
				// onResult fills pareList later, so the list starts empty or holds only the "all"
				// row.
				getLocation();
			}

			subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the "all" row inserted by initSubList, so "-1" is returned as
					// both location and areaid.
					if ("ExpertListActivity".equals(from) && position == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("location", "-1");
						bundle.putSerializable("areaid", "-1");
						intent.putExtras(bundle);
						setResult(101, intent);
						finish();
					} else {
						// An is_node of "0" means the item has a deeper level. The child gets
						// index + 1, so the parity alternates. For example, from index 0 a tap
						// opens index 1, which shows this item's subList. A tap there opens index
						// 2, which fetches by the passed fid.
						if ("0".equals(pareList.get(position).is_node)) {
							Intent intent = new Intent(SelectLocationActivity.this,
									SelectLocationActivity.class);
							intent.putExtra("index", index + 1);
							intent.putExtra("fid", pareList.get(position).area_id);
							intent.putExtra("title",
									pareList.get(position).areaname);
							intent.putExtra("list", (Serializable) pareList
									.get(position).subList);
							// Request code 99 is the only one onActivityResult forwards.
							startActivityForResult(intent, 99);
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("location",
									pareList.get(position).fullname);
							bundle.putSerializable("areaid",
									pareList.get(position).area_id);
							intent.putExtras(bundle);
							setResult(101, intent);
							finish();
						}
					}
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	private void initDb() {
	}

	/**
	 * Adds the "all" row only for ExpertListActivity, and always tells the adapter to redraw.
	 */
	private void initSubList() {
		if ("ExpertListActivity".equals(from)) {
			LocationItem allItem = new LocationItem();
			allItem.area_id = "";
			allItem.area_code = "";
			allItem.fid = "";
			allItem.areaname = "全部";
			allItem.fullname = "全部";
			pareList.add(0, allItem);
		}
		myAdpterSub.notifyDataSetChanged();
	}

	/**
	 * Asynchronous: onStart shows the progress bar and onResult parses the reply and rebuilds
	 * pareList.
	 */
	private void getLocation() {
		MyApplication app = (MyApplication) getApplication();
		app.getNetInterFace().getLocation(fid, new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String result) {
				try {

					findViewById(R.id.progress).setVisibility(View.GONE);

					JSONObject object = new JSONObject(result);
					// On any ret other than "true" only a toast is shown and the current rows
					// stay.
					if (PreferencesUtils.isNull(object, "ret").equals("true")) {
						JSONArray jsonData = object.getJSONArray("jsonData");
						// Cleared first so a repeated result does not duplicate rows.
						pareList.clear();
						for (int i = 0; i < jsonData.length(); i++) {
							LocationItem parentItem = getItem(jsonData
									.getJSONObject(i));
							parentItem.type = parIndex + "";
							parentItem.index = index + "";
							pareList.add(parentItem);

							// A parent without a "children" array has none.
							JSONArray children = jsonData.getJSONObject(i)
									.optJSONArray("children");
							// The null check lets a missing "children" array produce an empty
							// subList.
							for (int j = 0; children != null && j < children.length(); j++) {
								LocationItem subItem = getItem(children
										.getJSONObject(j));
								subItem.type = subIndex + "";
								subItem.index = index + "";
								parentItem.subList.add(subItem);
							}
						}
						// Re-inserts the "all" row, which the clear removed, and redraws the list.
						initSubList();
					} else {
						Toast.makeText(SelectLocationActivity.this, "请检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// Copies only the six server fields; the callers then set type and index.
			private LocationItem getItem(JSONObject object) {
				String area_id = PreferencesUtils.isNull(object, "area_id");
				String area_code = PreferencesUtils.isNull(object, "area_code");
				String fid = PreferencesUtils.isNull(object, "fid");
				String areaname = PreferencesUtils.isNull(object, "areaname");
				String fullname = PreferencesUtils.isNull(object, "fullname");
				String is_node = PreferencesUtils.isNull(object, "is_node");
				LocationItem item = new LocationItem();
				item.area_id = area_id;
				item.area_code = area_code;
				item.fid = fid;
				item.areaname = areaname;
				item.fullname = fullname;
				item.is_node = is_node;
				return item;
			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Adapter over the same rows that also shades the row matching selectPareID. It reuses the
	 * TextView cached in the row's tag.
	 */
	private class MyAdpterPare extends BaseAdapter {

		@Override
		public int getCount() {

			return pareList.size();
		}

		@Override
		public Object getItem(int position) {

			return pareList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				TextView tv_name = new TextView(SelectLocationActivity.this);
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.activity_class_item, null);
					tv_name = (TextView) convertView
							.findViewById(R.id.class_name);
					convertView.setTag(tv_name);
				} else {
					tv_name = (TextView) convertView.getTag();
				}

				// The background resource is immediately replaced by one of the two colours below.
				convertView
						.setBackgroundResource(R.drawable.amis_serverpare_bg);
				if (selectPareID.equals(pareList.get(position).area_id)) {
					tv_name.setTextColor(Color.parseColor("#222222"));
					convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				} else {
					tv_name.setTextColor(Color.parseColor("#5b5b5b"));
					convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				}
				tv_name.setText(pareList.get(position).areaname);

				ImageView select_image = (ImageView) convertView
						.findViewById(R.id.select_image);
				if ("0".equals(pareList.get(position).is_node)) {
					select_image.setImageResource(R.drawable.arrow);
					select_image.setVisibility(View.VISIBLE);
				} else {
					select_image.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Attached adapter: shows each area name, plus an arrow for items with a deeper level. Any
	 * exception is swallowed and the row is returned as it stands.
	 */
	private class MyAdpterSub extends BaseAdapter {

		@Override
		public int getCount() {

			return pareList.size();
		}

		@Override
		public Object getItem(int position) {

			return pareList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				TextView tv_name = new TextView(SelectLocationActivity.this);
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.list_select_location_item, null);
					tv_name = (TextView) convertView
							.findViewById(R.id.class_name);
					convertView.setTag(tv_name);
				} else {
					tv_name = (TextView) convertView.getTag();
				}
				tv_name.setText(pareList.get(position).areaname);
				ImageView select_image = (ImageView) convertView
						.findViewById(R.id.select_image);
				if ("0".equals(pareList.get(position).is_node)) {
					select_image.setImageResource(R.drawable.arrow);
					select_image.setVisibility(View.VISIBLE);
				} else {
					select_image.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}

			return convertView;
		}

	}

	/**
	 * At the first level, an empty location and areaid are returned with 101. Deeper levels close
	 * without a result, so their parent gets a cancel, ignores it, and stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (index == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("location", "");
				bundle.putString("areaid", "");
				intent.putExtras(bundle);
				setResult(101, intent);
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same result rules as the back key.
	 */
	@Override
	public void onClick(View view) {

		if (view == findViewById(R.id.back)) {
			if (index == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("location", "");
				bundle.putString("areaid", "");
				intent.putExtras(bundle);
				setResult(101, intent);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Passes a chosen area up one level and closes. For example, a leaf at index 2 returns 101 to
	 * index 1, which forwards it to index 0, which forwards it to its own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99 && resultCode == 101) {
			setResult(101, data);
			finish();
		}
	}

}
