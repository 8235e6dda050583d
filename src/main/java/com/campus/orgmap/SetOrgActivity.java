/*
 * Lets the user pick their branch by browsing the organization tree one level per screen. The top
 * level calls getOrgs with an empty org id and always lists the returned node's children. A passed
 * OrgData is expanded locally. While alive, the screen is registered on the default EventBus, and
 * any non-null OrgData posted there finishes it, so a selection closes every stacked level at
 * once. The adapter runs in type 1.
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
import com.mx.torvazo.view.Loading;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @ClassName: SetOrgActivity
 * @Description: 选择所在支部
 */
public class SetOrgActivity extends BaseActivity implements View.OnClickListener{
	private ListView lvOrgs;
	private OrgAdapter adapter;//适配器
	private ArrayList<OrgData> list = new ArrayList<OrgData>();
	private LinearLayout back;
	private TextView mTitleTextView;//标题文本
	  private Loading mLoading;//等待框
	/**
	 * Node whose children are listed; null selects the network request for the top level.
	 */
	private OrgData parentData;
	//http回调接口
	private AsyEvent mEvent = new AsyEvent () {

		@Override
		public void onSuccess(Object object) {
			if(mLoading!=null)mLoading.close(null);
			try {
				OrgData data = (OrgData) object;
				// Unlike the leaf fallback in OrgMapActivity, a node with no children here gives
				// an empty list.
				list = OrgOperator.parseChild(data);
				adapter.setList(list);
			} catch (Exception e) {
			}
			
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
			Toast.makeText(SetOrgActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view);
		// Registered before init so events posted while this screen is open reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		init();
	}

	private void init(){
		mLoading = new Loading(SetOrgActivity.this,R.style.dialog);
		mTitleTextView = (TextView) this.findViewById(R.id.content_info);
		
		try {
			parentData = (OrgData) this.getIntent().getSerializableExtra("data");
		} catch (Exception e) {
		}
		
		if(parentData==null){
			mTitleTextView.setText("选择所在支部");
		}else{
			mTitleTextView.setText(parentData.name);
		}
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		this.findViewById(R.id.right_btn).setVisibility(View.GONE);

		lvOrgs = (ListView) this.findViewById(R.id.common_list);

		lvOrgs.setDivider(getResources().getDrawable(R.drawable.campus_res_list_daliver));
		lvOrgs.setDividerHeight(1);
		adapter = new OrgAdapter(SetOrgActivity.this, list);

		// Type 1 is the adapter mode this picker screen uses.
		adapter.setType(1);
		lvOrgs.setAdapter(adapter);
		
		getData();
	}

	private void getData(){
		if(parentData==null){
			// An empty org id is sent for the top level of this picker.
			String orgid = "";
			OrgOperator op = new OrgOperator(SetOrgActivity.this, mEvent);
			op.getOrgs(orgid);
		}else{
			list = OrgOperator.parseChild(parentData);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Called by EventBus on the main thread for every posted OrgData; a null event is ignored.
	 */
	public void onEventMainThread(OrgData data){
		if(data !=null){
			finish();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate so a finished screen no longer receives events.
		EventBus.getDefault().unregister(this);
	}

}
