/*
 * Carries out the profile screen's edit and save logic against the StudyRouster it shares with
 * InfoPerfectActivity. The sex dialog records a pending "Y"/"N" code and updates the activity's
 * label, while name and location are read back from the activity's labels when saving.
 * saveUpdateMyinfo validates, then runs updateMyinfo, which copies pending changes into the
 * rouster, posts them with updateRouster and, on success, publishes UpdateMyInfoEvent(1). init
 * must run whenever the rouster is replaced so the pending values match it.
 */
package com.mx.torvazo.infoperfect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPerfectActivtyControl {

	private InfoPerfectActivity mContext;
	private ProgressDialog mProgressDialog; 
	/**
	 * Pending sex code: "Y" or "N" once chosen in the dialog, otherwise whatever the rouster held
	 * at the last init.
	 */
	private String sex;
	private String NICKNAME;
	private StudyRouster  rouster;
	/**
	 * Copy of the area id passed to the last saveUpdateMyinfo call, read later by the background
	 * task.
	 */
	private String areaid = "";
	public InfoPerfectActivtyControl(InfoPerfectActivity context,StudyRouster  rou) {
		mContext = context;
		rouster=rou;
		init();

	}
	
	/**
	 * Called after the profile fetch so pending sex and nickname reflect the server values rather
	 * than the defaults.
	 */
	public void setRouster(StudyRouster  rou)
	{
		rouster=rou;
		init();
	}
	
	/*
	 * 编辑性别
	 * */
	public void editUserSex(int index)
	{
		// Builds a fresh dialog on every call; picking an option sets the pending code and the
		// activity label, cancel changes nothing.
		View view= mContext.getLayoutInflater().inflate(R.layout.chang_sex_title, null);
		final Dialog dlg = new Dialog(mContext,R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		ImageView  manImageView=(ImageView) view.findViewById(R.id.man_image);
		ImageView  womanImageView=(ImageView) view.findViewById(R.id.woman_image);
		RelativeLayout  textViewMan=(RelativeLayout) view.findViewById(R.id.man);
		RelativeLayout  textViewWoman=(RelativeLayout) view.findViewById(R.id.woman);
		TextView  textViewCanle=(TextView) view.findViewById(R.id.canle);
		if (index==0) {
			womanImageView.setVisibility(View.VISIBLE);
		}else {
			manImageView.setVisibility(View.VISIBLE);
		}
		textViewCanle .setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				  dlg.dismiss();			
			   }
		 });
		textViewMan .setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				  sex="Y";
				  mContext.setSex("男");
				  dlg.dismiss();			
			   }
		 });
		textViewWoman .setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				   sex="N";
				  mContext.setSex("女");
				  dlg.dismiss();			
			   }
		 });
		
		// Sets the window attributes before show, so the dialog spans the full width and is offset
		// 300 pixels vertically.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.y = 300;
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		dlg.show();
	}

	/*
	 * 编辑文本，type为0表示昵称
	 * */
	public void editTextDialog(String title,String str,int type)
	{
		// Only type 0 has an effect: the trimmed text becomes the nickname and is pushed to the
		// activity's label. Other types just close.
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View myLoginView = factory.inflate(R.layout.dialogeidtext, null);
		final EditText editText=(EditText) myLoginView.findViewById(R.id.input_text);
		editText.setText(str);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setView(myLoginView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						  if (type==0) {
							  NICKNAME=editText.getText().toString().trim();
							  mContext.setNICKNAME(NICKNAME);
						  }
						  dialog.dismiss();

					    }
		  }).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						
					}
				});
		dialog.show(); 
	}
	
	/*
	 * 保存信息
	 * */
	public void saveUpdateMyinfo(String areaid)
	{
		// Checks run in order: connectivity, then a non-empty name label, then a non-empty area
		// id. The first failure shows one message and nothing is sent.
		if (!StudyApplication.mIsNetConnect) {
			 PreferencesUtils.showMsg(mContext, "网络错误");
			 return ;
		}
		this.areaid = areaid;
		if (mContext.getNIKENAME().length()==0) {
			Toast.makeText(mContext, "您未填写真实姓名！", Toast.LENGTH_SHORT).show();
		}
		else if(areaid==null || areaid.length()==0){
			Toast.makeText(mContext, "您未填写所在地！", Toast.LENGTH_SHORT).show();
		}else {
			new updateMyinfo().execute("");
		}
	}
	
	
	 /*
     * 更新个人信息
     * */
    public class updateMyinfo extends AsyncTask<String, Void, Integer> {
		/**
		 * Changes are applied to the shared rouster before the request, so they stay there even if
		 * the save fails.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			if (mContext.getNIKENAME()!=null) {
				rouster.setNickName(mContext.getNIKENAME());
			}
			// A pending code equal to the rouster's current value is left alone, so only real
			// changes overwrite it.
			if (sex!=null && !rouster.getSex().equals(sex)) {
				rouster.setSex(sex);
			}
			if (mContext.getLocation()!=null && !rouster.getLocal().equals(mContext.getLocation())) {
				rouster.setLocal(mContext.getLocation());
			}
			// On success the pending values are re-read from the now-updated rouster.
			if (updateRouster(rouster,areaid)) {
				init();
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		/**
		 * Result 1 shows the success message and posts the event that sends the activity on to the
		 * main tab screen.
		 */
		protected void onPostExecute(Integer result) {
			cancleProgressDialog();
			if (result == 1) {
				PreferencesUtils.showMsg(mContext, "个人信息更新成功");
				EventBus.getDefault().post(new UpdateMyInfoEvent(1));
			}else
			{
				PreferencesUtils.showMsg(mContext, "个人信息更新失败");
			}
		}
	}

	/**
	 * 创建等待框
	 */
	public void showProgressDialog() {
		// Created once and reused until cancleProgressDialog clears it, after which the next call
		// builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("正在更新...");
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	public void cancleProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Exceptions from reading the rouster are printed and leave the previous pending values in
	 * place.
	 */
	public void init()
	{
	    try {
	    	sex=rouster.getSex();
	    	NICKNAME=rouster.getNickName();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends a form POST with token, jid, nickname, and optionally sex and area id. Returns true
	 * only if a response came back with HTTP 200, its body parsed as JSON, and "ret" did not read
	 * "false"; a 500 status, for example, returns false.
	 */
	public boolean updateRouster(StudyRouster r,String areaid) {
		List<NameValuePair> serverparams = new ArrayList<NameValuePair>();
		String tokenString=com.campus.conmon.PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
		NameValuePair  token=new BasicNameValuePair("token", tokenString);
		NameValuePair  jid=new BasicNameValuePair("jid",r.getJid());
		serverparams.add(token);
		serverparams.add(jid);
		if(r.getNickName()!=null && r.getNickName().length()>0){
		  NameValuePair  nickname=new BasicNameValuePair("nickname",r.getNickName());
		  serverparams.add(nickname);
		}else {
			  // An empty or missing nickname is still sent, as a single space.
			  NameValuePair  nickname=new BasicNameValuePair("nickname"," ");
			  serverparams.add(nickname);
		}

		if (r.getSex() != null && r.getSex().length() > 0) {
			NameValuePair  sx=new BasicNameValuePair("sex",r.getSex());
			serverparams.add(sx);
		}
		// The area id is included only when the rouster has a non-empty location text, even though
		// the value sent is the separate areaid argument.
		if (r.getLocal() != null && r.getLocal().length() > 0) {
			NameValuePair  local=new BasicNameValuePair("areaid",areaid);
			serverparams.add(local);
		}

		HttpResponseResult result=new HttpBase(mContext).HttpPost("http://api.example/modify_userinfo.action",serverparams);
		if (result==null) return false;
		else if(result.getStatusCode()!=HttpURLConnection.HTTP_OK)
		{
			return false;
		}else
		{
			try {
				JSONObject mJson=new JSONObject(result.getReturnStr());
				if(PreferencesUtils.isNull(mJson, "ret").equals("false"))return false;
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
}
