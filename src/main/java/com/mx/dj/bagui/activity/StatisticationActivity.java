package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.mx.torvazo.StudyApplication;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习统计 / 帮扶统计
 * <p>
 * Extra "type": 0 = study figures (GetInterFace.getXXTJ), 1 = help figures (GetInterFace.getBFTJ).
 * Both answer {"ret":"true","total":n,"list":[{"name","count"}]}; the total and one row per kind
 * are shown.
 */
public class StatisticationActivity extends BaseActivity {

	private TextView tvTotal;
	private TextView tvEmpty;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_list);
		int type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.tv_title)).setText(type == 0 ? R.string.res_start_xxtj : R.string.res_start_bftj);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		adapter = new SimpleAdapter(this, list, R.layout.list_me_stat_item,
				new String[] { "name", "count" }, new int[] { R.id.tv_stat_name, R.id.tv_stat_count });
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);

		String userName = PreferencesUtils.getSharePreStr(this, StudyApplication.ACCOUNT_USERNAME_KEY);
		String token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		if (type == 0) {
			((MyApplication) getApplication()).getNetInterFace().getXXTJ(userName, token, mResult);
		} else {
			((MyApplication) getApplication()).getNetInterFace().getBFTJ(userName, token, mResult);
		}
	}

	private HttpGetNetData.HttpGetInterFace mResult = new HttpGetNetData.HttpGetInterFace() {

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(String result) {
			showFigures(result);
		}
	};

	private void showFigures(String result) {
		list.clear();
		try {
			JSONObject json = new JSONObject(result);
			if ("true".equals(Utils.isNull(json, "ret"))) {
				JSONArray rows = json.getJSONArray("list");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("name", Utils.isNull(row, "name"));
					item.put("count", Utils.isNull(row, "count"));
					list.add(item);
				}
				tvTotal.setText(getString(R.string.me_stat_total, json.optInt("total")));
				tvTotal.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setText(R.string.me_stat_empty);
		tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
