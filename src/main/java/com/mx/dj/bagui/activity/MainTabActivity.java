/*
 * Hosts the app's main screen: four page objects each build a view, and a TabHost shows one of
 * them while bottom buttons, their icons and a sliding underline image follow the selection. On
 * creation it sets up the tabs and two badges, starts a background service, logs in again to check
 * for an app update and reload the stored permission modules, reports device details to the
 * server, and starts fetching announcements and news. The selected index mCursel is shared by
 * clicks and onResume. Badge counts arrive through updateBadge or through badgeHandler messages.
 * Logging out stops the service and clears the lock and login flags before opening the login
 * screen.
 */
package com.mx.dj.bagui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.PhoneInfo;
import com.campus.conmon.Utils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.campus.update.AppUpDate;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.GetLastNews;
import com.mx.torvazo.asynctask.GetNewsPic;
import com.mx.torvazo.control.MainTabControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.NetworkControl;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.utils.APPCacheUtil;
import com.mx.torvazo.utils.NetwokUtils;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.BadgeView;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements View.OnClickListener,TabHost.TabContentFactory
{
	/**
	 * Page objects built once in initView; parseJson and setCurSel call into the first and fourth,
	 * and onDestroy unregisters events on the other three.
	 */
	private FirstActivity firstActivity;
	private SecondActivity secondActivity;
	private ThirdActivity thirdActivity;
	private FourthActivity fourthActivity;
	private MainTabControl mainTabControl;
	
	private BadgeView mFirstBadgeView;
	private BadgeView mSecondBadgeView;
	
	/**
	 * Views taken once from the pages and handed to the TabHost by createTabContent according to
	 * the tab tag.
	 */
	private View First;
	private View Second;
	private View Third;
	private View Fourth;
	/**
	 * Filled by getScreenWidth before anything else in onCreate; reportDevciesInfoToServe sends
	 * them as "width_height", e.g. "720_1280".
	 */
	public static int gScreenWidth ;
	public static int gScreenHigh;//手机屏幕的宽高
	private int height;
	private TabHost tabhost;
	private RadioGroup mainTab;
	private ImageView mTabImg;
	private ImageView img_first,img_second,img_third,img_fourth;
	/**
	 * One static explicit-component intent, so the startService in onCreate and the stopService in
	 * loginOut address the same service.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	private int width;
	static
	{
		SERVICE_INTENT.setComponent(new ComponentName("com.mx.dj.bagui",
				"com.mx.torvazo.service.StudyService"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getScreenWidth();//获取手机屏幕的宽高
		// Has to run before addTab: the first addTab already selects tab 0, which asks
		// createTabContent for the First view.
		initView();//初始化各个Activity的"视图"
		tabhost = this.getTabHost();    //获得TabHost对象
		//第一个栏
		tabhost.addTab(tabhost.newTabSpec("first")
		.setIndicator(getResources().getString(R.string.main_home), null)
				.setContent(this)); 
		//第二个栏
		tabhost.addTab(tabhost.newTabSpec("second")
		.setIndicator(getResources().getString(R.string.main_news), null)
		.setContent(this));
		//第三个栏
		tabhost.addTab(tabhost.newTabSpec("third")
		.setIndicator(getResources().getString(R.string.main_my_info), null)
		.setContent(this));
		//第四个栏
		tabhost.addTab(tabhost.newTabSpec("fourth")
		.setIndicator(getResources().getString(R.string.menu_search), null)
				.setContent(this));
		
		Display currDisplay = getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
		width = currDisplay.getWidth();
		height = currDisplay.getHeight();
		// Runs after width is read because initTabImage sizes the underline to width/4.
		initWidget();
		
		//为底部按钮添加角标
		LinearLayout tabFirst = (LinearLayout) findViewById(R.id.tab_first);
		mFirstBadgeView = new BadgeView(this, tabFirst);
		mFirstBadgeView.setTextSize(12);
		mFirstBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		
		LinearLayout tabSecond = (LinearLayout) findViewById(R.id.tab_second);
		mSecondBadgeView = new BadgeView(this, tabSecond);
		mSecondBadgeView.setTextSize(12);
		mSecondBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// Its event registration is undone in onDestroy.
		mainTabControl = new MainTabControl(this);
		
		startService(SERVICE_INTENT);
		
		UnlockGesturePasswordActivity.isOnScreen = true;
		StudyApplication.mIsUiShow = true;
		
		upDate();//检查是否需要更新版本
		reportDevciesInfoToServe();//向服务器上报设备唯一标识码
		KernerHouse.instance().setChatFromJid("");
		
		// Runs on this thread's looper one minute after creation, not immediately.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//安排联系人列表刷新
				StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2);
			}
		}, 60*1000);
		
		//获取近期公告
		String username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		GetNewsPic news = new GetNewsPic(username, this, true);
		news.excueThread();
		
		//获取最近新闻
		GetLastNews lastNews = new GetLastNews(username, this, true);
		lastNews.excueThread();
	}
	/**
	 * 获取手机唯一识别码（uuid） 
	 * @return
	 */
	private String getMyUUID(){
		// Derives a repeatable id from three device strings: the Android ID hash fills the high 64
		// bits, and the device id hash shifted left 32 ORed with the SIM serial hash fills the low
		// 64 bits. Prefixing "" turns a null value into "null", so it still hashes. Example:
		// device hash 1 and serial hash 2 give low bits 0x0000000100000002. Any exception yields
		// "".
		String strId="";
		try{
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		strId = deviceUuid.toString();
		Log.d("debug", "uuid="+strId);
		}catch(Exception ex){
			ex.printStackTrace();
			strId = "";
		}
		return strId;
	}
	private String getCMyUUID()
	{
		// A random UUID is made only when the stored value is null or empty, then saved under
		// MYUUID, so later launches report the same value until preferences are cleared.
		String strUUid = PreferencesUtils.getSharePreStr(this, "MYUUID");//从设置中获取
        if(null == strUUid || strUUid.length() <= 0)
        {
	        //uuid不存在则随机生成唯一识别码并写入到设置中
	        UUID uuid = UUID.randomUUID();
	        strUUid = uuid.toString();
	        Log.d("debug", "----->UUID"+uuid);
	        PreferencesUtils.putSharePre(this, "MYUUID", strUUid);
         }
		return strUUid;
	}
	/**
	 * 上报设备信息给应用服务器
	 */
	private void reportDevciesInfoToServe()
	{
		// Resolution depends on getScreenWidth having run first. Every exception is caught, so a
		// failed report never stops onCreate.
		try {
			PhoneInfo phoneInfo = new PhoneInfo();
			
			phoneInfo.setUsercode(PreferencesUtils.getSharePreStr(this, "account_username"));//用户code
			phoneInfo.setSystem(Build.MODEL); // 手机型号 
			phoneInfo.setSystemversion(Build.VERSION.SDK+","+Build.VERSION.RELEASE); 
			phoneInfo.setSoftvesion("ADV"+Utils.getVersion(this));
			phoneInfo.setUuid(getCMyUUID());
			phoneInfo.setMachinecode(getMyUUID());
			phoneInfo.setNetwork(NetworkControl.getNetType(this).getTypeName());
			phoneInfo.setResolution(gScreenWidth+"_"+gScreenHigh);
			MyApplication myApp = (MyApplication) getApplication();
			GetInterFace netInterFace = myApp.getNetInterFace();
			netInterFace.reportSeverDevicesInfo(phoneInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新app
	 */
	public void upDate(){
		// Uses the stored login credentials; appUpate does nothing when no network is connected.
		String name = PreferencesUtils.getSharePreStr(this, "account_username");
		String pwd = PreferencesUtils.getSharePreStr(this, "account_password");
		appUpate(name,pwd);
	}
	/**
	 * 检查是否需要更新app 以及登录
	 * @param name
	 * @param pwd
	 */
	private void appUpate(String name,String pwd){
		try {
			if(NetwokUtils.isNetworkConnected(getBaseContext())){
				MyApplication myApp = (MyApplication) this.getApplication();
				GetInterFace netInterFace = myApp.getNetInterFace();
				netInterFace.Login(name, pwd, new GetInterFace.HttpInterface() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onResult(GetNetData.GETDATA_STATE state, String data,
							String dataJson) {
						try {
							//异常（网络连接、访问超时等）异常，或认证失败
							if (state==GetNetData.GETDATA_STATE.OK) {
								new AppUpDate(MainTabActivity.this, false)
								.checkUpDate();

								parseJson(dataJson);
							}else if(state==GetNetData.GETDATA_STATE.ERROR){								
								// Not cancelable, so Back cannot dismiss it, and its only button
								// logs the user out.
								AlertDialog m_Dialog = new AlertDialog.Builder(MainTabActivity.this)
								.setTitle("错误提示") 
								.setMessage(data)
								.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {					
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loginOut();
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() 
								{ 
									@Override
									public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) 
									{ 
										// Returning true consumes the search key, so it cannot
										// close the dialog either.
										if (keyCode ==KeyEvent.KEYCODE_SEARCH){
											return true; 
										}else 
										{ 
											return false;
										}
									}
								}).setCancelable(false).create(); 
								m_Dialog.show(); 
						   }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存权限信息到本地数据库
	 * @param dataJson
	 */
	private void parseJson(String dataJson){
		try {
			// Malformed JSON throws here, before deletAll, so the stored modules stay as they
			// were. On success the table is emptied and refilled, so it holds only the latest
			// login's modules, and then the home and fourth pages redraw from it.
			JSONArray jArray = new JSONArray(dataJson);
			List<BusinessItem> list = new ArrayList<BusinessItem>();
			LoginActivity.parseModule(jArray,list);
			DBManager.Instance(this).getBusinessDb().deletAll();
		    DBManager.Instance(this).getBusinessDb().insertList(list);
			
			firstActivity.refreshMyBusiness();
			fourthActivity.refreshPersonModules();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：获得手机屏幕的宽度
	 */
	private void getScreenWidth()
	{		
		// On failure the statics keep their earlier values, 0 on a first run.
		try {
			gScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			gScreenHigh = getWindowManager().getDefaultDisplay().getHeight();
		} catch (Exception e) {
			
		}
	}
	/***
	 * 功能：注销登录，设置手势密码不使用
	 * The saved login ends too, and the login screen takes the tabs' place.
	 */
	public void loginOut(){
		// Order: stop the service, turn the gesture lock flag off, mark the account logged out,
		// open LoginActivity, then finish this screen.
		stopService(SERVICE_INTENT);
		com.campus.conmon.PreferencesUtils.putSharePre(this, "LOCK_IS_OPEN", Boolean.valueOf(false));
		PreferencesUtils.putSharePre(this, StudyApplication.ACCOUNT_LOGIN_KEY, "false");
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the remembered tab, restoring icons and underline; for tab 0 this also
		// refreshes the home page on every resume.
		setCurSel(mCursel);
		clearCache();//清理下缓存
	}
	/**
	 * 功能：根据“缓存清理设置”清理缓存
	 */
	private void clearCache(){
	   // The setting is kept per user under "<username>_CACHE_SETTING", and only the value 1
	   // enables automatic clearing.
	   String username = PreferencesUtils.getSharePreStr(this, "account_username");
	   String key = username+"_"+"CACHE_SETTING";
	   int setting = PreferencesUtils.getSharePreInt(this, key);
	   if(setting == 1){//“自动清理”
		   String size = "0.00M";
		   try {
			   size = APPCacheUtil.getTotalCacheSize(this);
		   }catch (Exception e) {
		   }
		   try {
			   // A size containing "G" always clears. Otherwise the last character is dropped and
			   // the number is parsed: "250.50M" gives 250.5, which clears, and "150.00M" does
			   // not. If reading the size fails, the "0.00M" default parses to 0 and nothing is
			   // cleared.
			   if(size.contains("G")){
				   APPCacheUtil.clearAllCache(this);
			   }else {
				   double mSize = Double.valueOf(size.substring(0, size.length()-1));
				   if(mSize>200){
					   APPCacheUtil.clearAllCache(this);
				   }
			   }
		   }catch (Exception e) {
		   }
	   }
	}
	
	/** 所有activity */
	private void initView(){

		// Each page receives this activity and builds its view once; the same view objects are
		// reused for the activity's lifetime.
		firstActivity = new FirstActivity(this);
		First = firstActivity.getView();
		
		secondActivity = new SecondActivity(this);
		Second = secondActivity.getView();
		thirdActivity = new ThirdActivity(this);
		Third = thirdActivity.getView();
		fourthActivity = new FourthActivity(this);
		Fourth = fourthActivity.getView();
	}
	
	public void initTabImage() {
		 // The cast requires the underline to sit in a RelativeLayout. Its width is one tab slot,
		 // e.g. 180 px on a 720 px screen; the margin is in pixels.
		 RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTabImg.getLayoutParams();
	     param.width = width/4;//此处控制tab 下标大小
	     param.bottomMargin = 3;
	     mTabImg.setLayoutParams(param);
	}
	
	/** 初始化控件 */
	public void initWidget() {
		// All four buttons share this listener; onClick tells them apart by view id.
		findViewById(R.id.tab_first).setOnClickListener(this);
		findViewById(R.id.tab_second).setOnClickListener(this);
		findViewById(R.id.tab_third).setOnClickListener(this);
		findViewById(R.id.tab_fourth).setOnClickListener(this);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		
		img_first = (ImageView) findViewById(R.id.img_first);
		img_second = (ImageView) findViewById(R.id.img_second);
		img_third = (ImageView) findViewById(R.id.img_third);
		img_fourth = (ImageView) findViewById(R.id.img_fourth);
		
		initTabImage();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, and onKeyDown also consumes the menu key.
		return true;
	}
	
	/**
	 * 当前选中的项 mCursel
	 */
	private int mCursel = 0;

	
	@SuppressLint("NewApi")
	public void setCurSel(int sel) {
		// Updates icons and underline before switching the tab. Selecting tab 0 also refreshes the
		// home subscriptions and scrolls it to the top.
		setImgBk(sel);
		tabhost.setCurrentTab(sel);
		if(sel == 0){
			firstActivity.refreshMySub();
			firstActivity.scroll2Top();
		}
	}
	
	public void setImgBk(int pos) {
		Animation animation = null;
		// Each case marks one icon pressed and the rest normal. The underline always slides from
		// the slot just left of the target to the target, whatever tab was shown before: with
		// width 720, case 3 moves it from 360 to 540 px and case 0 holds it at 0.
		switch (pos) {
		case 0:
			img_first.setImageResource(R.drawable.tab_first_pressed);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(0, 0, 0, 0);
			break;
		case 1:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_pressed);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(0, width / 4, 0, 0);
			break;
		case 2:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_pressed);
			img_fourth.setImageResource(R.drawable.tab_fourth_normal);
			animation = new TranslateAnimation(width / 4, width / 2, 0, 0);
			break;
		case 3:
			img_first.setImageResource(R.drawable.tab_first_normal);
			img_second.setImageResource(R.drawable.tab_second_normal);
			img_third.setImageResource(R.drawable.tab_third_normal);
			img_fourth.setImageResource(R.drawable.tab_fourth_pressed);
			animation = new TranslateAnimation(width / 2, width*3/4, 0, 0);
			break;
		}
		// A TranslateAnimation does not move the view's layout, so fill-after is what keeps the
		// underline at the end position.
		animation.setFillAfter(true);
		mTabImg.startAnimation(animation);
	}
	
	@Override
	public void onClick(View view) {
		// Only the first tab refetches announcements and news; the others just switch.
		switch (view.getId()) {
		case R.id.tab_first:
		{
			mCursel = 0;
			setCurSel(mCursel);
			//切换到首页时刷新公告和新闻
			String username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
			new GetNewsPic(username, this, true).excueThread();
			new GetLastNews(username, this, true).excueThread();
			break;
		}
		case R.id.tab_second:
			mCursel = 1;
			setCurSel(mCursel);
			break;
		case R.id.tab_third:
			mCursel = 2;
			setCurSel(mCursel);
			break;
		case R.id.tab_fourth:
			mCursel = 3;
			setCurSel(mCursel);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		switch (keyCode) {
		// Back launches the home screen instead of finishing, so this activity stays in the
		// background; returning true stops the default finish.
		case KeyEvent.KEYCODE_BACK:
			//返回键回到桌面而不退出
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;	
		}		
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public View createTabContent(String tag) {
		// Tags match those given to addTab in onCreate; an unknown tag falls back to the first
		// page's view.
		if(tag.equals("first"))
			return First;
		if(tag.equals("second"))
			return Second;
		if(tag.equals("third"))
			return Third;
		if(tag.equals("fourth"))
				return Fourth;
		return First;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the UI-shown flag that onCreate set, then unregisters events held by the control
		// and three pages.
		StudyApplication.mIsUiShow = false;
		mainTabControl.removeEvent();
		secondActivity.removeEvent();
		thirdActivity.removeEvent();
		fourthActivity.removeEvent();
	}
	
	public void updateBadge(int index, String count)
	{
		// Index 1 is the first tab's badge and 2 the second's; other indexes are ignored. "0"
		// hides the badge, and counts above 99 show as "99+", e.g. "150" shows "99+" and "42"
		// shows "42".
		if (index == 1)
		{
			if (count.equals("0"))
			{
				mFirstBadgeView.hide();
			} else
			{
				if (Integer.valueOf(count) > 99)
				{
					count = "99+";
				}
				mFirstBadgeView.setText(count);
				mFirstBadgeView.show();
			}
		} else if (index == 2)
		{
			if (count.equals("0"))
			{
				mSecondBadgeView.hide();
			} else
			{
				if (Integer.valueOf(count) > 99)
				{
					count = "99+";
				}
				mSecondBadgeView.setText(count);
				mSecondBadgeView.show();
			}
		}
	}
	
	/**
	 * Created on the main thread, so messages sent to it update the badges there. Message 101
	 * drives the first badge and 102 the second, with the text read from the "count" extra. Unlike
	 * updateBadge, the count is shown without the 99+ cap, and "0" hides the badge.
	 */
	private Handler badgeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 101:
			{
				String count = msg.getData().getString("count");
				if (count.equals("0"))
				{
					mFirstBadgeView.hide();
				} else
				{
					mFirstBadgeView.setText(count);
					mFirstBadgeView.show();
				}
			}
				break;
			case 102:
			{
				String count = msg.getData().getString("count");
				if (count.equals("0"))
				{
					mSecondBadgeView.hide();
				} else
				{
					mSecondBadgeView.setText(count);
					mSecondBadgeView.show();
				}
			}
				break;
			}
		}
	};
}
