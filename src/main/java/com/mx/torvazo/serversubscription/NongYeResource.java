/*
 * Fetches the resources of one sub classification page by page and shows them under an optional
 * poster, with an empty message and a load-more footer. loadPage sends the request for a page
 * number, and showPage appends the answer's rows to resources, which the adapter reads, then moves
 * page forward and decides from allCount whether the footer stays. A tap hands the row's URL,
 * picture, id, title and collection JSON to WebviewActivity.
 */
package com.mx.torvazo.serversubscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.CollectionOperator;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 农机订阅: the resources of one subscription (GetInterFace.getNongYeZiYuan, the sub classify
 * "subid"), ten a page with a "load more" footer while there are more; a resource opens in
 * WebviewActivity as ResourceExplorerActivity opens it. Extras: "subname" (title), "subid",
 * "haibao" (poster shown on top; "" none).
 * <p>
 * Answer {"result":"0","allCount":n,"resources":[{resId,resName,resDesc,resUrl,resImg,subId,...}]};
 * resUrl and resImg are relative to the resource server's rms folder.
 */
public class NongYeResource extends BaseActivity {

	/**
	 * Prefix joined to each resUrl and resImg in showPage to make full addresses.
	 */
	private static final String RMS = "http://app.example/rms/";

	/**
	 * One placeholder picture stands for loading, a missing address and a failed load; pictures
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.andr_newsdef_sma)
			.showImageForEmptyUri(R.drawable.andr_newsdef_sma).showImageOnFail(R.drawable.andr_newsdef_sma).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private String subid;
	/**
	 * Last page shown; 0 until the first good answer, so load more asks for page + 1.
	 */
	private int page = 0;
	/**
	 * Total from the last good answer, compared with resources.size() to show or hide the footer.
	 */
	private int allCount = 0;
	private TextView tvEmpty;
	private View loadMoreView;
	private List<ResourceItem> resources = new ArrayList<ResourceItem>();
	private ResourceAdapter adapter = new ResourceAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("subname"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		subid = getIntent().getStringExtra("subid");
		String haibao = getIntent().getStringExtra("haibao");
		// A null or empty haibao leaves the poster view as the layout has it.
		if (haibao != null && haibao.length() > 0) {
			ImageView poster = (ImageView) findViewById(R.id.iv_haibao);
			poster.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(haibao, poster);
		}
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore_resource, listView, false);
		// The footer's progress bar is hidden here and shown nowhere in this class.
		loadMoreView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		loadMoreView.findViewById(R.id.loadMoreButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(page + 1);
			}
		});
		loadMoreView.setVisibility(View.GONE);
		// Added as not selectable, so footer taps never reach the item listener and position
		// always indexes resources.
		listView.addFooterView(loadMoreView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceItem item = resources.get(position);
				Intent intent = new Intent(NongYeResource.this, WebviewActivity.class);
				intent.putExtra("title", "资源浏览");
				intent.putExtra("url", item.getUrl());
				intent.putExtra("pic", item.getImageUrl());
				intent.putExtra("resid", item.getResIdl());
				intent.putExtra("restitle", item.getTitle());
				intent.putExtra("dataJson", item.getDataJson());
				startActivity(intent);
			}
		});
		// Pages are counted from 1.
		loadPage(1);
	}

	/**
	 * Sends the stored user values with an empty third argument; the answer goes to showPage
	 * together with the page asked for.
	 */
	private void loadPage(final int wanted) {
		((MyApplication) getApplication()).getNetInterFace().getNongYeZiYuan(
				PreferencesUtils.getSharePreStr(this, "EncodeStr"), String.valueOf(wanted), "", subid,
				PreferencesUtils.getSharePreStr(this, "USER_NAME"), PreferencesUtils.getSharePreStr(this, "TRUENAME"),
				PreferencesUtils.getSharePreStr(this, "UNITCODE"), new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						showPage(wanted, result);
					}
				});
	}

	private void showPage(int wanted, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A result other than "0" returns before the list, footer and empty text are
			// refreshed, so they stay as they were and page does not move.
			if (!"0".equals(PreferencesUtils.isNull(json, "result"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return;
			}
			// A missing allCount reads as 0, which hides the footer even when rows came back.
			allCount = json.optInt("allCount", 0);
			JSONArray rows = json.getJSONArray("resources");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				ResourceItem item = new ResourceItem();
				item.setResId(PreferencesUtils.isNull(row, "resId"));
				item.setTitle(PreferencesUtils.isNull(row, "resName"));
				item.setResDesc(PreferencesUtils.isNull(row, "resDesc"));
				// The value from isNull is appended as it is: resUrl "a/b.html" becomes RMS
				// followed by "a/b.html".
				item.setUrl(RMS + PreferencesUtils.isNull(row, "resUrl"));
				item.setImageUrl(RMS + PreferencesUtils.isNull(row, "resImg"));
				item.setSubId(PreferencesUtils.isNull(row, "subId"));
				item.setDataJson(CollectionOperator.resource2CollectJson(row.toString()));
				resources.add(item);
			}
			// Set only after every row is parsed, so after an exception page stays put and load
			// more asks for the same page again.
			page = wanted;
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		adapter.notifyDataSetChanged();
		// With allCount 23 the footer shows after pages 1 and 2 (10 and 20 rows) and hides once
		// page 3 brings the total to 23.
		loadMoreView.setVisibility(resources.size() < allCount ? View.VISIBLE : View.GONE);
		// Set only once an answer has been handled, so the empty message appears only after a
		// request ends with no rows.
		tvEmpty.setText(R.string.modules_no_resources);
		tvEmpty.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public Object getItem(int position) {
			return resources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_resource_item, parent, false);
			}
			ResourceItem item = resources.get(position);
			// Passing options gives each row the placeholder while its picture loads, or if it
			// fails.
			ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_img), options);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.tv_desc)).setText(item.getResDesc());
			return convertView;
		}
	}
}
