/*
 * Shows the app's cache size and a per-account cache switch, and offers confirmed clearing of the
 * local cache and of stored chat messages. On start it reads the account name from preferences,
 * computes the size text and loads the switch state saved under that name plus "_CACHE_SETTING".
 * Tapping the switch flips and saves the state. When the switch turns on and the size text counts
 * as large, the cache is cleared. Clearing chat deletes every notify message in the database, then
 * posts an on_clear IMessageEvent on the default EventBus.
 */
package com.campus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.utils.APPCacheUtil;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

public class CacheHandleActivity extends BaseActivity implements android.view.View.OnClickListener{

	private ImageView ivStatus;
	/**
	 * Switch state: 0 shows the closed image and any other value the open one; it is stored per
	 * account.
	 */
	private int status = 0;
	private String userCode = "";
	
	/**
	 * Size text such as "12.34M"; changeStatusAndClear parses it, so it must end in a
	 * one-character unit.
	 */
	private String totalCacheSize = "";
	private TextView tvCacheSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_handle);
		
		userCode = PreferencesUtils.getSharePreStr(this, "account_username");
		initView();
	}
	
	private void initView(){
		findViewById(R.id.back).setOnClickListener(this);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		
		findViewById(R.id.rl_clear_cache).setOnClickListener(this);
		findViewById(R.id.rl_clear_chat).setOnClickListener(this);	
		ivStatus.setOnClickListener(this);
		
		 // The "0.00M" fallback keeps the text parseable when computing the size throws.
		 totalCacheSize = "0.00M";
		 try {
			 totalCacheSize = APPCacheUtil.getTotalCacheSize(CacheHandleActivity.this);			
		 }catch (Exception e) {
			 totalCacheSize = "0.00M";
		 }
		
		tvCacheSize = (TextView) findViewById(R.id.tv_cachesize);
		tvCacheSize.setText(totalCacheSize);
		
		// The key is prefixed with the account name, so each account keeps its own switch value.
		status = PreferencesUtils.getSharePreInt(this,userCode+"_"+"CACHE_SETTING");
		setStatus();
	}
	
	private void setStatus(){
		if(status == 0){
			ivStatus.setImageResource(R.drawable.campus_closeed_sel);
		} else {
			ivStatus.setImageResource(R.drawable.campus_open_sel);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_clear_cache:			
			showDialog2Confirm("是否确认清空本地缓存？", 1);
			break;
		case R.id.iv_status:
			changeStatusAndClear();
			break;
		case R.id.rl_clear_chat:			
			showDialog2Confirm("是否确认清空本地所有聊天记录？", 2);
			break;
		}
	}

	private void changeStatusAndClear() {
		if(status == 0){
			status = 1;
		} else {
			status=0;
		}
		setStatus();
		PreferencesUtils.putSharePre(this,userCode+"_"+"CACHE_SETTING", status);
		
		
		// Large means the unit contains G, or the number before the last character exceeds 200.
		// For example "250.50M" gives 250.5 > 200, so it is large; "150.00M" is not. Any parse
		// error leaves it false, so nothing is cleared.
		boolean isLarge = false;
		try {
			if(totalCacheSize.contains("G")){
				isLarge = true;
			} else {
				if( Double.valueOf(totalCacheSize.substring(0,totalCacheSize.length()-1)) > 200){
					isLarge = true;
				}
			}
		} catch(Exception e){
			
		}
		//开启再清空
		if(status == 1){	
			// Clearing happens only when the switch moves to on; turning it off never clears.
			if(isLarge)
				clearCache();
		} 
	}
	
	private void clearCache(){
		APPCacheUtil.clearAllCache(CacheHandleActivity.this);
		// The shown size is reset to zero text rather than measured again after clearing.
		totalCacheSize = "0.00M";
		tvCacheSize.setText(totalCacheSize);
	}
	
	/**
	 * A type of 1 clears the cache and 2 clears chat messages; any other value does nothing on OK.
	 * Cancel has no listener and only closes the dialog.
	 */
	private void showDialog2Confirm(String msg,final int type){
 		AlertDialog alertDialog = new AlertDialog.Builder(CacheHandleActivity.this)
 				.setTitle("提示")
 				.setMessage(msg)
 				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
 					@Override
 					public void onClick(DialogInterface dialog, int which) {
 						if(type == 1){
 							clearCache();
 						} else if(type == 2){
 							DBManager.Instance(getApplicationContext())
 									.getNotifyMessageDb()
 									.deleteAllMessage();
 							
 							EventBus.getDefault().post(
									new IMessageEvent(
											IMessageEvent.eMsgExecution.on_clear));
 						}
 					}
 				})
 				.setNegativeButton("取消", null).create();
 		alertDialog.show();
	}

}
