/*
 * Shows one level of an organization tree as a list. With no "data" extra, it posts a fixed root
 * org id through OrgOperator.getOrgs. The list then gets the returned node's children, or the node
 * itself when it has none. When an OrgData is passed in, its children are parsed locally with no
 * request. The adapter runs in type 2 when no business record exists for module
 * "op_zuzhitu_chakan", and type 0 otherwise.
 */
package com.campus.orgmap;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.view.Loading;
import com.mx.dj.bagui.R;

import java.util.ArrayList;

public class OrgMapActivity extends BaseActivity implements View.OnClickListener{
	private ListView lvOrgs;
	private OrgAdapter adapter;//适配器
	private ArrayList<OrgData> list = new ArrayList<OrgData>();
	private LinearLayout back;
	private TextView mTitleTextView;//标题文本
	private Loading mLoading;//等待框
	/**
	 * Node whose children this screen lists; null means the top level, fetched over the network.
	 */
	private OrgData parentData;
	//http回调接口
	private AsyEvent mEvent = new AsyEvent () {

		@Override
		public void onSuccess(Object object) {
			if(mLoading!=null)mLoading.close(null);
			try {
				OrgData data = (OrgData) object;
				if(data.childen.length()>0){
					// parseChild returns a new list, so the field is reassigned and must be handed
					// to the adapter again below.
					list = OrgOperator.parseChild(data);
				}else{
					// A node with an empty children string is a leaf, so the list shows just that
					// node.
					list.clear();
					list.add(data);
				}
				adapter.setList(list);
			} catch (Exception e) {
				Toast.makeText(OrgMapActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
			}
			
			// Runs even after the failure toast, so the list redraws with whatever it last held.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			if(mLoading!=null){
				mLoading.showTitle("加载中...");
			}
		}

		@Override
		public void onFailure(Object object) {
			if(mLoading!=null)mLoading.close(null);
			Toast.makeText(OrgMapActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view);

		init();
	}

	private void init(){
		mLoading = new Loading(OrgMapActivity.this,R.style.dialog);
		mTitleTextView = (TextView) this.findViewById(R.id.content_info);
		try {
			// Any failure reading the extra is ignored and leaves parentData null, which selects
			// the top-level request.
			parentData = (OrgData) this.getIntent().getSerializableExtra("data");
		} catch (Exception e) {
		}
		
		if(parentData==null){
			String title = getIntent().getStringExtra("title");
			mTitleTextView.setText(title == null || title.length() == 0 ? "组织图" : title);
		}else{
			mTitleTextView.setText(parentData.name);
		}
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		lvOrgs = (ListView) this.findViewById(R.id.common_list);
		//模块查看权限处理
		BusinessItem item = DBManager.Instance(this).getBusinessDb()
				.queryBusinessByModuleType("op_zuzhitu_chakan");

		lvOrgs.setDivider(getResources().getDrawable(R.drawable.campus_res_list_daliver));
		lvOrgs.setDividerHeight(1);
		adapter = new OrgAdapter(OrgMapActivity.this, list);

		lvOrgs.setAdapter(adapter);
		// A missing module record switches the adapter to type 2; a present one keeps type 0.
		if(null == item){
			adapter.setType(2);
		}else{
			adapter.setType(0);
		}
		getData();
	}

	private void getData(){
		if(parentData==null){
			// Fixed root id sent as "orgid" for the top-level request.
			String orgid = "450000000000";
			OrgOperator op = new OrgOperator(OrgMapActivity.this, mEvent);
			op.getOrgs(orgid);
		}else{
			list = OrgOperator.parseChild(parentData);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
