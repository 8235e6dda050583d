/*
 * Lets the user pick an area from a two-pane list. The left pane holds parent areas and the right
 * pane holds the children of the selected parent, all loaded from the network for the parent id
 * passed in as "fid". Picking a leaf returns its fullname and area_id to the caller with result
 * code 101. Picking a child that has children opens another instance one level deeper, and a 101
 * result from it is passed straight back up. When "from" is "ExpertListActivity", a "全部" row heads
 * the parent list and every child tap returns at once.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetLocationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Parent areas for the left list, rebuilt from each response; in expert mode the "全部" row sits
	 * at position 0.
	 */
	private List<LocationItem> pareList = new ArrayList<LocationItem>();
	/**
	 * Children of the selected parent, a filtered copy of allSubList, shown in the right list.
	 */
	private List<LocationItem> subList = new ArrayList<LocationItem>();
	/**
	 * Every child from the response, across all parents, so switching parent needs no new request.
	 */
	private List<LocationItem> allSubList = new ArrayList<LocationItem>();
	private ListView pubListView;
	private ListView subListView;
	private String title;
	private String fid;
	private String from;
	private int index;
	/**
	 * area_id of the highlighted parent. It is matched against each child's fid to build subList
	 * and against each parent in the left adapter to choose its colours.
	 */
	private String selectPareID = "";
	private int subIndex;
	private int parIndex;
	MyAdpterPare myAdpterPare = new MyAdpterPare();
	MyAdpterSub myAdpterSub = new MyAdpterSub();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_amis_serversubscription);
			from = getIntent().getStringExtra("from");
			title = getIntent().getStringExtra("title");
			index = getIntent().getIntExtra("index", 0);
			// Level numbers written into each item's type: with index 1, children get 2 and
			// parents get 3.
			subIndex = index * 2;
			parIndex = subIndex + 1;
			if (null != title && title.length() > 0) {
				((TextView) findViewById(R.id.content_info)).setText(title);
			}
			// fid is read only when index is above 0 and not in expert mode; otherwise it stays
			// null when getLocation runs.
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
			// Both lists are still empty here, so in expert mode this only inserts the "全部" row;
			// the response later clears and rebuilds everything.
			initSubList();
			pubListView = (ListView) findViewById(R.id.listview_left);
			subListView = (ListView) findViewById(R.id.listview_right);

			pubListView.setAdapter(myAdpterPare);
			subListView.setAdapter(myAdpterSub);

			// The request is asynchronous, so the lists fill in onResult rather than here.
			getLocation();

			pubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 in expert mode is the "全部" row, which returns "-1" as both
					// location and areaid.
					if ("ExpertListActivity".equals(from)
							&& position == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("location", "-1");
						bundle.putSerializable("areaid", "-1");
						intent.putExtras(bundle);
						setResult(101, intent);
						finish();
					} else {
						// is_node "0" marks an area with children; any other value is handled as a
						// leaf and returned.
						if ("0".equals(pareList.get(position).is_node)) { // 非叶节点
							LocationItem locationItem = pareList
									.get(position);
							// Tapping the parent that is already selected does nothing. A new
							// parent refilters allSubList by fid, and both lists redraw so the
							// highlight moves.
							if (!locationItem.area_id.equals(selectPareID)) {
								selectPareID = locationItem.area_id;
								subList.clear();
								for (int i = 0; i < allSubList.size(); i++) {
									if (allSubList.get(i).fid
											.equals(selectPareID)) {
										subList.add(allSubList
												.get(i));
									}
								}
								myAdpterSub.notifyDataSetChanged();
								myAdpterPare.notifyDataSetChanged();
							}

						} else { // 叶节点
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

			subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In expert mode a child is returned even if it has children of its own.
					if ("ExpertListActivity".equals(from)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("location",
								subList.get(position).fullname);
						bundle.putSerializable("areaid",
								subList.get(position).area_id);
						intent.putExtras(bundle);
						setResult(101, intent);
						finish();
					} else {
						if ("0".equals(subList.get(position).is_node)) { // 非叶节点，走下一级
							// The next level loads the children of this area, and onActivityResult
							// forwards its result.
							Intent intent = new Intent(SetLocationActivity.this,
									SetLocationActivity.class);
							intent.putExtra("index", index + 1);
							intent.putExtra("fid", subList.get(position).area_id);
							intent.putExtra("title",
									subList.get(position).areaname);
							startActivityForResult(intent, 99);
						} else { // 叶节点
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("location",
									subList.get(position).fullname);
							bundle.putSerializable("areaid",
									subList.get(position).area_id);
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
	 * Selects the first parent and copies its children from allSubList into subList, then in
	 * expert mode prepends the "全部" row. Because the row goes in after the selection, the first
	 * real parent stays highlighted below it. subList is not cleared here, so callers clear it
	 * first, as onResult does.
	 */
	private void initSubList() {
		if (pareList.size() > 0) {
			selectPareID = pareList.get(0).area_id;
		}

		for (int i = 0; i < allSubList.size(); i++) {
			LocationItem locationItem = allSubList.get(i);
			if (selectPareID.equals(locationItem.fid)) {
				subList.add(locationItem);
			}
		}
		if ("ExpertListActivity".equals(from)) {
			LocationItem all = new LocationItem();
			all.area_id = "";
			all.area_code = "";
			all.fid = "";
			all.areaname = "全部";
			all.fullname = "全部";
			pareList.add(0, all);
		}
		myAdpterPare.notifyDataSetChanged();
		myAdpterSub.notifyDataSetChanged();
	};

	/**
	 * Requests the areas under fid. On a response whose ret is "true", it rebuilds all three
	 * lists: each jsonData object becomes a parent, and the objects in its children array go into
	 * allSubList. Any other ret shows a network toast and leaves the lists unchanged; parse errors
	 * are printed and swallowed.
	 */
	private void getLocation() {
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getNetInterFace().getLocation(fid,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
						findViewById(R.id.progress).setVisibility(View.VISIBLE);
					}

					// Builds a LocationItem from six string fields of one JSON object, each read
					// through PreferencesUtils.isNull.
					private LocationItem getItem(JSONObject jsonObject) {
						String area_id = PreferencesUtils.isNull(jsonObject,
								"area_id");
						String area_code = PreferencesUtils.isNull(jsonObject,
								"area_code");
						String fid = PreferencesUtils.isNull(jsonObject, "fid");
						String areaname = PreferencesUtils.isNull(jsonObject,
								"areaname");
						String fullname = PreferencesUtils.isNull(jsonObject,
								"fullname");
						String is_node = PreferencesUtils.isNull(jsonObject,
								"is_node");

						LocationItem locationItem = new LocationItem();
						locationItem.area_id = area_id;
						locationItem.area_code = area_code;
						locationItem.fid = fid;
						locationItem.areaname = areaname;
						locationItem.fullname = fullname;
						locationItem.is_node = is_node;
						return locationItem;
					}

					@Override
					public void onResult(String result) {
						try {
							findViewById(R.id.progress).setVisibility(
									View.GONE);

							JSONObject jsonObject = new JSONObject(result);
							if (PreferencesUtils.isNull(jsonObject, "ret")
									.equals("true")) {

								JSONArray jsonArray = jsonObject
										.getJSONArray("jsonData");

								// Cleared before parsing so a repeated response does not duplicate
								// rows.
								allSubList.clear();
								pareList.clear();
								subList.clear();
								// jsonData holds the parents, and each parent holds its children.
								// A parent without a "children" array has none.
								for (int i = 0; i < jsonArray.length(); i++) {
									LocationItem locationItem;
									locationItem = getItem(jsonArray
											.getJSONObject(i));
									// With index 0, parents get type "1" and children type "0",
									// and both get index "0".
									locationItem.type = String
											.valueOf(parIndex);
									locationItem.index = String.valueOf(index);
									pareList.add(locationItem);

									JSONArray ja = jsonArray.getJSONObject(i)
											.optJSONArray("children");
									for (int j = 0; ja != null && j < ja.length(); j++) {
										locationItem = getItem(ja
												.getJSONObject(j));
										locationItem.type = String
												.valueOf(subIndex);
										locationItem.index = String
												.valueOf(index);
										allSubList.add(locationItem);
									}

								}
								myAdpterPare.notifyDataSetChanged();
								// Selects the first parent of the fresh list and fills subList
								// from the new allSubList.
								initSubList();

							} else {
								Toast.makeText(SetLocationActivity.this,
										"请检查网络！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the top level, back still returns a 101 result, with empty location and areaid.
		// Deeper levels just finish, so the level below gets no 101 and stays open.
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

	@Override
	public void onClick(View v) {
		// Behaves like the back key: the top level returns empty values with 101, and deeper
		// levels just close.
		if (v == findViewById(R.id.back)) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 101 from the level opened with code 99 is forwarded. A chosen leaf therefore
		// passes through every open level back to the first caller.
		if (requestCode == 99) {
			if (resultCode == 101) {
				setResult(101, data);
				finish();
			}
		}
	}

	/**
	 * Left-list adapter; each recycled row keeps its TextView in the view tag.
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
			TextView tv;
			try {
				tv = new TextView(SetLocationActivity.this);
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.activity_class_item, null);
					tv = (TextView) convertView.findViewById(R.id.class_name);
					convertView.setTag(tv);
				} else {
					tv = (TextView) convertView.getTag();
				}
				convertView.setBackgroundResource(R.drawable.amis_serverpare_bg);

				// The parent whose area_id equals selectPareID gets its own text and background
				// colours; all others share a second pair.
				if (selectPareID.equals(pareList.get(position).area_id)) {
					tv.setTextColor(Color.parseColor("#222222"));
					convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				} else {
					tv.setTextColor(Color.parseColor("#5b5b5b"));
					convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				}
				tv.setText(pareList.get(position).areaname);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.select_image);

				// The arrow marks parents that have children.
				if ("0".equals(pareList.get(position).is_node)) {
					imageView.setImageResource(R.drawable.arrow);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Right-list adapter. It has no highlight, and in expert mode the arrows are hidden because
	 * every tap returns at once.
	 */
	private class MyAdpterSub extends BaseAdapter {

		@Override
		public int getCount() {
			return subList.size();
		}

		@Override
		public Object getItem(int position) {
			return subList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			try {
				tv = new TextView(SetLocationActivity.this);
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.activity_class_item, null);
					tv = (TextView) convertView.findViewById(R.id.class_name);
					convertView.setTag(tv);
				} else {
					tv = (TextView) convertView.getTag();
				}

				tv.setText(subList.get(position).areaname);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.select_image);
				if ("ExpertListActivity".equals(from)) {
					imageView.setVisibility(View.INVISIBLE);
				} else {
					if ("0".equals(subList.get(position).is_node)) {
						imageView.setImageResource(R.drawable.arrow);
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
			}
			return convertView;
		}
	}

}
