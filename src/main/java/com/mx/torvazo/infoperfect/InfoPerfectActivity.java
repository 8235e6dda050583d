/*
 * Shows and edits the signed-in user's profile (nickname, sex, location, phone), then saves it and
 * moves on to the main tab screen. onCreate seeds a shared StudyRouster from preferences, and
 * GetPersonCard fetches the server copy into it before the views are refreshed. Name and location
 * are edited in other activities whose results come back through onActivityResult; sex is picked
 * in a dialog owned by InfoPerfectActivtyControl. Commit hands the chosen area id to that control,
 * which posts an UpdateMyInfoEvent on success; onEventMainThread receives it through the EventBus
 * registration made in onCreate and released in onDestroy.
 */
package com.mx.torvazo.infoperfect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ChangeTextViewContents;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.dj.bagui.activity.SelectLocationActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener handles the back button, the commit button and all three editable rows, dispatching
 * on the view id.
 */
public class InfoPerfectActivity extends BaseActivity implements View.OnClickListener {
	
	/*
	 * 昵称，性别，所在地，电话号码
	 * */
	private StudyRouster  mRouster=new StudyRouster();
	private TextView user_sex_text,user_name_text,user_location_text,user_tel_text;
    private RelativeLayout  user_NameButton,user_SexButton,user_LocationButton,user_Photo;

    /**
     * Stays empty until the location picker returns a non-empty area id; saveUpdateMyinfo refuses
     * to submit while it is empty.
     */
    private String areaid = "";
    /**
     * Holds the same mRouster instance, so changes made here or by the control are seen by both.
     */
    private InfoPerfectActivtyControl  mPerfectActivtyControl;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_perfect);
		EventBus.getDefault().register(this);
		// Preference values are only initial defaults: sex starts as "Y" and location as empty,
		// and GetPersonCard may overwrite all of them.
		String jid=PreferencesUtils.getSharePreStr(InfoPerfectActivity.this, "account_username");
		String phone=PreferencesUtils.getSharePreStr(InfoPerfectActivity.this, "MOBILE_NUM");
		String trueName=PreferencesUtils.getSharePreStr(InfoPerfectActivity.this, "TRUENAME");
		mRouster.setJid(jid);
		mRouster.setPhone(phone);
		mRouster.setLocal("");
		mRouster.setSex("Y");
		mRouster.setNickName(trueName);
		// Starting the task before initWidget still works because onPostExecute is posted to the
		// main thread and cannot run until onCreate returns, by which point mPerfectActivtyControl
		// exists.
		new GetPersonCard().execute("");
		initWidget();
	}
	
	private void initWidget()
	{
		user_sex_text=(TextView) findViewById(R.id.user_sex_text);
		user_name_text=(TextView) findViewById(R.id.user_name_text);
		user_NameButton=(RelativeLayout) findViewById(R.id.user_name);
		user_SexButton=(RelativeLayout) findViewById(R.id.user_sex);
		user_LocationButton=(RelativeLayout) findViewById(R.id.user_location);
		user_LocationButton.setOnClickListener(this);
		user_tel_text=(TextView) findViewById(R.id.tel_num);
		user_location_text=(TextView) findViewById(R.id.location);
		findViewById(R.id.back).setOnClickListener(this);
		user_NameButton.setOnClickListener(this);
		user_SexButton.setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		// Must come after the rouster is seeded, because the control's init copies sex and
		// nickname from it at construction.
		mPerfectActivtyControl = new InfoPerfectActivtyControl(InfoPerfectActivity.this,mRouster);
		
        initData();
	}
	
	/**
	 * Copies the rouster into the views; sex "Y" shows 男, "N" shows 女, and any other value leaves
	 * the sex text as it was.
	 */
	public void initData()
	{
		if (mRouster != null) {
			user_name_text.setText(mRouster.getNickName());
			if (mRouster.getSex().equals("Y")) {
				user_sex_text.setText("男");
			}else if (mRouster.getSex().equals("N")) {
				user_sex_text.setText("女");
			}
			user_location_text.setText(mRouster.getLocal());
			user_tel_text.setText(mRouster.getPhone());
		}
	}
	
	/**
	 * Fills mRouster from the server reply only when "ret" does not read "false" and "info" is
	 * non-empty; otherwise the preference-seeded values stay. A malformed reply is printed and
	 * likewise leaves the rouster untouched.
	 */
	public void getRousterCardInfo(String str)
	{
		JSONObject mJson;
		try {
			mJson = new JSONObject(str);
		    if(!(PreferencesUtils.isNull(mJson, "ret").equals("false")))
		    {
		       String info=PreferencesUtils.isNull(mJson, "info");
		       if (info.length()!=0) {
				   JSONObject mJson2=new JSONObject(info);
				   mRouster.setJid(PreferencesUtils.isNull(mJson2, "jid"));
				   mRouster.setNickName(PreferencesUtils.isNull(mJson2, "nickname"));
				   mRouster.setHeadUrl(PreferencesUtils.isNull(mJson2, "himg"));
				   mRouster.setSex(PreferencesUtils.isNull(mJson2, "sex"));
				   mRouster.setBDAY(PreferencesUtils.isNull(mJson2, "bday"));
				   mRouster.setLocal(PreferencesUtils.isNull(mJson2, "local"));
				   mRouster.setSignature(PreferencesUtils.isNull(mJson2, "signature"));
				   mRouster.setNote(PreferencesUtils.isNull(mJson2, "note"));
				   mRouster.setPhone(PreferencesUtils.isNull(mJson2, "phone"));
				   mRouster.setROLE(PreferencesUtils.isNull(mJson2, "role"));
				   mRouster.setORGNAME(PreferencesUtils.isNull(mJson2, "orgname"));
				}
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		
	      case R.id.back: this.finish();
	                      break;
	      // Opens the text editor with the current name and type 0; the new name comes back under
	      // request code 100.
	      case R.id.user_name:
	    	                  String string=user_name_text.getText().toString();
			                  Intent intent=new Intent();
	                          intent.putExtra("contents",string);
	                          intent.putExtra("type",0);
	                          intent.setClass(this, ChangeTextViewContents.class);      
	                          startActivityForResult(intent,100);
	                          break;
	      case R.id.commit_btn:
	                              // Passes the area id chosen in this activity; the control reads
	                              // the current name and location from the views itself.
	                              mPerfectActivtyControl.saveUpdateMyinfo(areaid);
	                              break;
	      case R.id.user_sex:
	    	                  String sex=user_sex_text.getText().toString().trim();
	                          // The value passed is only the dialog's initial check mark: 0 marks
	                          // the female option, 1 the male one.
	                          if (sex!=null && sex.equals("女")) {
	    	                     mPerfectActivtyControl.editUserSex(0);
						      }else {
						    	 mPerfectActivtyControl.editUserSex(1);
						      }
	    	                    break;  
	      case R.id.user_location: 
	    	                   Intent dIntent=new Intent(this,SelectLocationActivity.class);
              	               dIntent.putExtra("title","选择所在地");
              	               // The picker's answer returns under request code 200 with the
              	               // location text and its area id.
              	               startActivityForResult(dIntent,200);
	     	                   break;                        
		}
	}
	
   /*
    * 回调事件
    * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Both editors report success with result code 101; other result codes change nothing.
		 if (requestCode==100) {
			 if (resultCode==101) {
				 String name=data.getStringExtra("name");
				 setNICKNAME(name);
			 }
			       
		}else {
			if (requestCode == 200 && resultCode == 101) {// 所在地
				String local= data.getExtras().getString("location");
				// An empty area id from the picker keeps the previously chosen one rather than
				// clearing it.
				areaid= data.getExtras().getString("areaid").length()>0 ? data.getExtras().getString("areaid") : areaid;
				// The location label is replaced only by a non-empty name, so the label and areaid
				// can come from different picks.
				if (local.length()>0) {
					user_location_text.setText(local);
				}
			}
			// The superclass is only called for request codes other than 100.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses any progress dialog still showing, then unregisters from the EventBus to match
		// the registration in onCreate.
		mPerfectActivtyControl.cancleProgressDialog();
		EventBus.getDefault().unregister(this);
	}
	
	public void setSex(String sex)
	{
		user_sex_text.setText(sex);
	}
	
	public void setNICKNAME(String name)
	{
		user_name_text.setText(name);
	}	
	/**
	 * The control reads the name and location from these labels when validating and saving, so the
	 * labels, not the rouster, hold pending edits.
	 */
	public String getNIKENAME()
	{
		return user_name_text.getText().toString();
	}	
    public String getLocation()
    {
    	return user_location_text.getText().toString();
    }
    /*
     * 获取个人信息
     * */
    public class GetPersonCard extends AsyncTask<String, Void, Integer>{

		/**
		 * Posts the stored token and the rouster's jid, then parses the reply into mRouster on
		 * this background thread.
		 */
		@Override
		protected Integer doInBackground(String... arg0) {
			RequestParams par = new RequestParams();
			String tokenString=com.campus.conmon.PreferencesUtils.getSharePreStr(InfoPerfectActivity.this, "EncodeStr");
			par.addBodyParameter("token", tokenString);
			par.addBodyParameter("jid", mRouster.getJid());
			try {
				HttpUtils http = new HttpUtils();
				// Two retries with a 5 × 1000 = 5000 ms timeout per attempt.
				http.configRequestRetryCount(2);
				http.configTimeout(5*1000);
				ResponseStream responseInfo = http.sendSync(HttpRequest.HttpMethod.POST, "http://api.example/get_userinfo.action", par);
				try {
					getRousterCardInfo(responseInfo.readString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (HttpException e) {
				e.printStackTrace();
			}
			// Network and read failures are only printed; the result is always 0 and is never
			// checked, so onPostExecute always runs.
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Resyncs the control's pending sex and nickname with the fetched rouster before redrawing
		 * the views.
		 */
		protected void onPostExecute(Integer result) {
			mPerfectActivtyControl.setRouster(mRouster);
			initData();
		}
	}
    
    /**
     * Type 1 is what the control posts after a successful save; it opens MainTabActivity and
     * closes this screen, and other types are ignored.
     */
    public void onEventMainThread(UpdateMyInfoEvent event) {
			
		switch (event.getType()) {
		case 1:
			Intent intent = new Intent(InfoPerfectActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
