/*
 * Shows the contacts of a plan as expandable groups. getData takes a SafeTrainStruct from the
 * intent extra "safetraincoderkey" and requests contacts for its plan code, showing a progress
 * dialog while it waits. The reply JSON is parsed into listDatas, which ContactsAdapter shares,
 * then sorted by group code, and every group is expanded. The back layout finishes the screen.
 */
package com.campus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.ContactsAdapter;
import com.campus.application.MyApplication;
import com.campus.conmon.ContacPserson;
import com.campus.conmon.ContactStruct;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.progress.CashProgress;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预案联系人的列表显示。
 * */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView expandListView;
	private LayoutInflater mInflater;
	private View mView;
	private ContactsAdapter adapter;
	private ArrayList<ContactStruct> listDatas = new ArrayList<ContactStruct>();
	private SafeTrainStruct safeTrainStruct;
	
	/**  自定义数据比较器，比较器按照分组进行升序排列 */
	Comparator<ContactStruct> comparator = new Comparator<ContactStruct>() {
		@Override
		public int compare(ContactStruct u1, ContactStruct u2) {
			return u1.getGroupCode().compareTo(u2.getGroupCode());
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_expandable_activity);
		mInflater = LayoutInflater.from(this);
		// This second inflation is used only for its context, which is this activity, when
		// building the adapter.
		mView = mInflater.inflate(R.layout.campus_expandable_activity, null);
		adapter = new ContactsAdapter(mView.getContext(), listDatas);
		expandListView = (ExpandableListView) findViewById(R.id.expand);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);//去掉指示图标
		iniTitle("预案通讯录");
		getData();
	
	}
	/**获取数据*/
	private void getData() {
		try {
			// If the extra is missing, getYaCode throws, and the empty catch leaves the list empty
			// with no request sent.
			safeTrainStruct = (SafeTrainStruct) getIntent().getSerializableExtra("safetraincoderkey");
			
			MyApplication app = (MyApplication) getApplication();
			app.getNetInterFace().getContacts(safeTrainStruct.getYaCode(), new HttpGetNetData.HttpGetInterFace() {
				@Override
				public void onStart() {
					mProgress = new CashProgress(ContactsActivity.this);
					mProgress.showProgress("通讯录获取中...");
				}
				@Override
				public void onResult(String result) {
					// The progress dialog is dismissed and nulled so that a later onStart creates
					// a new one.
					if (mProgress != null) {
						mProgress.chanelProgress();
						mProgress = null;
					}
					parseJson(result);
					// Expansion runs after parsing, so it covers every group just added.
					for (int i = 0; i < listDatas.size(); i++) {
						expandListView.expandGroup(i);
					}
				}
			});

		} catch (Exception ex) {
		}
	}
	/**解析json*/
	private void parseJson(String json) {
		try {
			// Expected shape: data.solutionTaskList[], each entry with groupCode, groupName and
			// userlist[] of userChecked, userCode, userName and userPhone. A parse error shows
			// the groups already added, unsorted, and says that the list could not be read.
			JSONObject object = new JSONObject(json);
			JSONObject data = object.getJSONObject("data");
			// A resultFlag other than "0" shows resultInfo and adds no groups.
			if (!Utils.isNull(data, "resultFlag").equals("0")) {
				Toast.makeText(this, Utils.isNull(data, "resultInfo"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray jsonArray = data.getJSONArray("solutionTaskList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject conObj = (JSONObject) jsonArray.get(i);
				ContactStruct  contactStruct = new ContactStruct ();
				contactStruct.setGroupCode(Utils.isNull(conObj, "groupCode"));
				contactStruct.setGroupName(Utils.isNull(conObj, "groupName"));
				JSONArray pArray = conObj.getJSONArray("userlist");
				for (int j = 0; j < pArray.length(); j++) {
					JSONObject pObject = (JSONObject) pArray.get(j);
					ContacPserson  conPserson = new ContacPserson();
					conPserson.setUserChecked(Utils.getBoolean(pObject, "userChecked"));
					conPserson.setUserCode(Utils.isNull(pObject, "userCode"));
					conPserson.setUserName(Utils.isNull(pObject, "userName"));
					conPserson.setUserPhone(Utils.isNull(pObject, "userPhone"));
					contactStruct.addChild(conPserson);
				}
				// Groups are appended to listDatas; the list is not cleared first.
				listDatas.add(contactStruct);
			}
			Collections.sort(listDatas, comparator);//排序
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "通讯录获取失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created in onStart and released in onResult of the contacts request.
	 */
	private CashProgress mProgress ;
	
	/** 初始化标题 */
	private void iniTitle(String strTile) {
		View leftView = findViewById(R.id.left_back_layout);
		leftView.setOnClickListener(this);

		TextView tView = (TextView) findViewById(R.id.content_info);
		tView.setText(strTile);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any of these ids closes the screen; other ids are ignored.
		case R.id.back_btn:
		case R.id.left_back_layout:
		case R.id.content_info:
			finish();
			break;
		default:
			break;
		}
	}
	
}
