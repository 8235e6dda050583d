/*
 * Composes a post, a comment or an expert booking from text plus up to nine pictures or one video,
 * and submits it. init reads the intent extras flagFrom and resource_type to set the title, the
 * hint and which rows show, and preloads any passed image paths. Picture slots either preview a
 * chosen image or open a picker dialog. Results return through onActivityResult or
 * onEventMainThread into mPitcureList, and showPitcure redraws the slots from it. On send,
 * sendData2Server either submits the text at once or starts uploads whose callbacks build the
 * Base64 JSON payload and submit it; issueEvent reports the outcome to handler, which closes the
 * loading dialog and re-enables tv_send.
 */
package com.campus.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.torvazo.asynctask.UploadFile;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.utils.base64.Base64;
import com.mx.torvazo.view.Loading;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.CameraActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the content, uploads media and dispatches the final submit to a submitter
 * chosen by flagFrom.
 */
public class PublishIssueActivity extends Activity implements
		View.OnClickListener {
	private LayoutInflater inflater;
	@ViewInject(R.id.ll_pics)
	LinearLayout mPicsLayout;
	@ViewInject(R.id.ll_pic_secondrow)
	LinearLayout mPicsSecondRow;
	@ViewInject(R.id.pic1)
	ImageView mImageView1;
	@ViewInject(R.id.pic2)
	ImageView mImageView2;
	@ViewInject(R.id.pic3)
	ImageView mImageView3;
	@ViewInject(R.id.pic4)
	ImageView mImageView4;
	@ViewInject(R.id.pic5)
	ImageView mImageView5;
	@ViewInject(R.id.pic6)
	ImageView mImageView6;
	@ViewInject(R.id.pic7)
	ImageView mImageView7;
	@ViewInject(R.id.pic8)
	ImageView mImageView8;
	@ViewInject(R.id.pic9)
	ImageView mImageView9;
	@ViewInject(R.id.textcontent)
	EditText mEditText;
	@ViewInject(R.id.back)
	LinearLayout back;
	@ViewInject(R.id.textview_firt)
	TextView tv_send;
	@ViewInject(R.id.content_info)
	TextView mTitleTextView;
	
	@ViewInject(R.id.rl_questionType)
	RelativeLayout rl_questionType;//层次类型
	@ViewInject(R.id.rl_expert_type)
	RelativeLayout rl_expert_type;
	@ViewInject(R.id.tv_question_name)
	TextView tv_question_name; //层次显示
	@ViewInject(R.id.tv_expert_name)
	TextView tv_expert_name;
	@ViewInject(R.id.layout_video)
	RelativeLayout mVideoLayout;
	@ViewInject(R.id.iv_playvideo)
	ImageView iv_playvideo;
	@ViewInject(R.id.iv_video_pic)
	ImageView iv_video_pic;
	/**
	 * Injects the same view as mPicsLayout; init uses this reference to show or hide the picture
	 * grid.
	 */
	@ViewInject(R.id.ll_pics)
	LinearLayout mllPics;
	/**
	 * Same view as mVideoLayout, hidden for resource types 1, 2 and 4.
	 */
	@ViewInject(R.id.layout_video)
	RelativeLayout mrlvideo;
	
	private Loading mLoading;
	private ArrayList<String> mPitcureList;
	/**
	 * Filled with the nine slot views only when resource_type is 2 or 4. Index i shows
	 * mPitcureList entry i, and the first free index shows the add icon.
	 */
	private ImageView[] mPitcureView;
	/**
	 * Number of slots filled by addPicture while init preloads images; later changes go through
	 * showPitcure instead.
	 */
	private int count = 0;
	/**
	 * Side length of a square slot in pixels, computed in init. showPitcure reuses it to size the
	 * second row.
	 */
	private int imgHeight = 0;
	@ViewInject(R.id.iv_spline)
	ImageView iv_spline;//选择层次分割线
	@ViewInject(R.id.iv_spline1)
	ImageView iv_spline1;//添加图片分割线
	@ViewInject(R.id.iv_spline2)
	ImageView iv_spline2;//预约类型分割线
	
	private String resource_type = "1"; //资源类型  1 文本  2 图片  3视频 4文字和图片
	
	private String videoContent = "";
	private String videoImgUrl = "";
	private String videoLong = "";
	/**
	 * Type code sent with the payload: "1" text only, "2" pictures only, "3" video only, "4" text
	 * and pictures, "5" text and video.
	 */
	private String commitResourceType = "1";
	/**
	 * Target id for comments, used only when flagFrom is PhotographDetailActivity.
	 */
	private String probid;//评论所用参数
	private String themeid;
	private String mSubid;
	
	private String flagFrom;
	private String modelcode = "";

	private String orgid = "";

	/**
	 * Runs on the UI thread and turns background results into UI changes. Code 0 shows the loading
	 * title and returns early so the send button stays disabled. Codes -1 and -11 close the dialog
	 * with a retry message. Code 11 returns result 1 to the caller and finishes. Every code except
	 * 0 reaches the final check, which re-enables tv_send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0:
				mLoading.showTitle("数据提交中……");
				return;
			case -1:// 资源上传失败
				tv_send.setClickable(true);
				mLoading.close("资源上传失败，请重试");
				break;
			case -11:// 发布失败
				tv_send.setClickable(true);
				mLoading.close("数据提交失败，请重试");
				break;
			case 11:// 发布成功
				mLoading.close("已发送");
				Intent i = new Intent();
				setResult(1, i);
				finish();
				break;
			}
			if(!tv_send.isClickable()){
				tv_send.setClickable(true);
			}
		}
	};
	
	/**
	 * Required before a ReservationExpert submission; set from the request 400 result.
	 */
	private String mExpertJid; // 选择专家jid
	private Dialog dialog;
	/**
	 * Guards against stacking picker dialogs; it is cleared by the dismiss listener.
	 */
	private boolean flagLimitStatus = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_issue_edit);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		init();
	}
	
	public void init() {
		mLoading = new Loading(this, R.style.dialog);
		mLoading.setCanceledOnTouchOutside(false);
		back.setOnClickListener(this);
		rl_questionType.setVisibility(View.GONE);
		findViewById(R.id.iv_spline).setVisibility(View.GONE);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		tv_send.setVisibility(View.VISIBLE);
		tv_send.setText("发送");
		tv_send.setTextColor(Color.WHITE);
		tv_send.setOnClickListener(this);
		rl_questionType.setOnClickListener(this);
		
		// Each known source gets its own title and hint and reads its own extras. Unknown or
		// missing values keep the layout defaults.
		flagFrom = getIntent().getStringExtra("flagFrom");
		if("PhotographActivity".equals(flagFrom)){
			mTitleTextView.setText("发布");
			mEditText.setHint("描述……");
			modelcode = getIntent().getStringExtra("modelcode");
			orgid = getIntent().getStringExtra("orgid");
			
		}else if("PhotographDetailActivity".equals(flagFrom)){
			mTitleTextView.setText("评论");
			mEditText.setHint("评论内容……");
			probid = getIntent().getStringExtra("probid");
			rl_questionType.setVisibility(View.GONE);
			iv_spline.setVisibility(View.GONE);
			iv_spline1.setVisibility(View.GONE);
		}else if ("ReservationExpert".equals(flagFrom)){
			mTitleTextView.setText("预约专家");
			mEditText.setHint("预约内容……");
			rl_expert_type.setVisibility(View.VISIBLE);
			iv_spline2.setVisibility(View.VISIBLE);
			rl_expert_type.setOnClickListener(this);
		}else if("VideoShowInfoActivity".equals(flagFrom)){
			themeid = getIntent().getStringExtra("themeid");
		}
		
		if(!"ReservationExpert".equals(flagFrom)){
			rl_expert_type.setVisibility(View.GONE);
			iv_spline2.setVisibility(View.GONE);
		}
		rl_questionType.setVisibility(View.GONE);
		findViewById(R.id.iv_spline).setVisibility(View.GONE);
		// A missing resource_type extra falls back to "1", which hides both the picture grid and
		// the video row.
		resource_type = getIntent().getStringExtra("resource_type") == null ? "1":getIntent().getStringExtra("resource_type"); 
		
		
		mPitcureList = new ArrayList<String>();
		if("1".equals(resource_type)){
			mllPics.setVisibility(View.GONE);
			mrlvideo.setVisibility(View.GONE);
		}else if("2".equals(resource_type) || "4".equals(resource_type)){
			mllPics.setVisibility(View.VISIBLE);
			mrlvideo.setVisibility(View.GONE);
			
			mPitcureView = new ImageView[9];
			mPitcureView[0] = (ImageView)findViewById(R.id.pic1);
	        mPitcureView[1] = (ImageView)findViewById(R.id.pic2);
	        mPitcureView[2] = (ImageView)findViewById(R.id.pic3);
	        mPitcureView[3] = (ImageView)findViewById(R.id.pic4);
	        mPitcureView[4] = (ImageView)findViewById(R.id.pic5);
	        mPitcureView[5] = (ImageView)findViewById(R.id.pic6);
	        mPitcureView[6] = (ImageView)findViewById(R.id.pic7);
	        mPitcureView[7] = (ImageView)findViewById(R.id.pic8);
	        mPitcureView[8] = (ImageView)findViewById(R.id.pic9);
			
			@SuppressWarnings("deprecation")
			int width = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕分辨率宽度
            // Four slots per row with five 10dp gaps. For example, if the screen is 1080px wide
            // and Utils.dip2px returns 30, the side is (1080 - 150) / 4 = 232 after integer
            // division.
            int titleWidth = (width - Utils.dip2px(this, 10) * 5) / 4;
            imgHeight = titleWidth; 
            
	        for(int i=0;i<mPitcureView.length;i++){
	        	ViewGroup.LayoutParams layoutParams = mPitcureView[i].getLayoutParams();
	        	layoutParams.width = titleWidth;
	        	layoutParams.height = titleWidth;
	        	mPitcureView[i].setLayoutParams(layoutParams);
	        }
	        
	        try{
		        ArrayList<String> list = getIntent().getStringArrayListExtra("imagPaths");
		        if(list != null){
		        	// The first row holds up to four visible slots (three images plus the add
		        	// icon), so a fourth image needs the second row opened at one slot height plus
		        	// a 10dp gap.
		        	if(list.size()>3){
		        		ViewGroup.LayoutParams layoutParams = mPicsSecondRow.getLayoutParams();
		        		layoutParams.height = imgHeight + Utils.dip2px(this, 10);
		        		mPicsSecondRow.setLayoutParams(layoutParams);
		        		mPicsSecondRow.setVisibility(View.VISIBLE);
		        	}
		        	// Each path is both drawn into the next slot and recorded in mPitcureList, so
		        	// previews and uploads see the preloaded images.
		        	for(int i=0;i<list.size();i++){
		        		addPicture(list.get(i));
		        		mPitcureList.add(list.get(i));		        		
		        	}
		        }
	        }catch(Exception e){
	        	e.getStackTrace();
	        }
	        
		}
	}

	/**
	 * Loads the image into slot count in the background and turns the next slot into the add icon.
	 * Adding a third image (count 2), for instance, fills slot 2, shows the add icon in slot 3 and
	 * sets count to 3. Calls beyond nine are ignored.
	 */
	private void addPicture(String path) {
		if (count < 9) {
			new AddImageAsyn(path, mPitcureView[count]).execute("");
			mPitcureView[count].setVisibility(View.VISIBLE);
			if (count < 8) {
				mPitcureView[count + 1]
						.setImageResource(R.drawable.add_pics);
				mPitcureView[count + 1].setVisibility(View.VISIBLE);
			}
			count++;
		}
	}

	/**
	 * Decodes one image off the UI thread into the given slot. The slot shows the add_pic drawable
	 * until decoding finishes, and keeps it if the result is null.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String path;
		ImageView imageView;

		public AddImageAsyn(String path, ImageView img) {
			this.path = path;
			this.imageView = img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(path, 200, 200);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.textview_firt:
			// Disabled at once so repeated taps cannot start duplicate submissions; every early
			// return and every handler result re-enables it.
			tv_send.setClickable(false);
			sendData2Server();
			break;
		// The camera button of the picker dialog, relabelled in IssueTypeDialog. Its result comes
		// back under request code 100.
		case R.id.btn_text:
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent photointent = new Intent();
			photointent.setClass(this, CameraActivity.class);
			photointent.putExtra("id", "friendcircle");
			startActivityForResult(photointent, 100);
			break;
		// The album button of the picker dialog. count is the remaining capacity, so with four
		// pictures chosen the picker is told 5.
		case R.id.btn_video:
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(PublishIssueActivity.this, NotifyPicsAdd.class);
			intent.putExtra("count", 9 - mPitcureList.size());
			startActivityForResult(intent, 321);
			break;
		case R.id.btn_cancle:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Checks preconditions, then picks a path by what is present. Text with no media is submitted
	 * directly with type "1". Text with pictures becomes "4" and text with video "5"; with no
	 * text, pictures become "2" and video "3". In those media cases only uploads start here, and
	 * the submit happens in the upload callbacks. Pictures take precedence over video when both
	 * exist.
	 */
	private void sendData2Server() {
		String textcontent = mEditText.getText().toString().trim();
		if("ReservationExpert".equals(flagFrom)){
			if(mExpertJid == null || mExpertJid.length() == 0){
				Toast.makeText(this, "请选择专家！", Toast.LENGTH_SHORT).show();
				tv_send.setClickable(true);
				return;
			}
		}	
		// The send is rejected only when text, pictures and video are all empty.
		if("".equals(textcontent) && mPitcureList.size() == 0 && "".equals(videoContent)){
			Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
			tv_send.setClickable(true);
			return;
		}
		try {
			handler.sendEmptyMessage(0);
			if(!"".equals(textcontent)){
				if(mPitcureList.size() == 0 && "".equals(videoContent)){ // 纯文本
					String data = getJSONData(textcontent, "", "", "", "");

					if ("PhotographDetailActivity".equals(flagFrom)) {
						new PublishOperator(this, issueEvent)
								.asyExcueDiscuss(probid, data, "1");
					} else if ("PhotographActivity".equals(flagFrom)) {
						new PublishOperator(this, issueEvent)
								.asyExcueIssue(orgid, modelcode, data,
										"1", textcontent, textcontent, mSubid);

					} else if ("ReservationExpert".equals(flagFrom)) {
						new ReservationExpert(this, issueEvent)
								.asyExcueIssue(data, "1", "apptitle", mSubid, mExpertJid);
					} else {
						// No submitter for this source: report the failure so the dialog closes.
						handler.sendEmptyMessage(-11);
					}
				}else if(mPitcureList.size()>0){ // 文字+图片
					commitResourceType = "4";
					// One UploadFile per picture, all reporting to the shared uploadImgEvent,
					// which waits until every result is in.
					for(int i=0;i<mPitcureList.size();i++){
						new UploadFile(this, uploadImgEvent).asyUploadImg(mPitcureList.get(i));
					}
				}else if(!"".equals(videoContent)){ // 文字+视频
					commitResourceType = "5";
					new UploadFile(this, uploadVideoEvent).asyUploadVideo(videoContent, videoLong, videoImgUrl);
				}
			}else{ // 无文字
				if(mPitcureList.size()>0){ // 图片
					commitResourceType = "2";
					for(int i=0;i<mPitcureList.size();i++){
						new UploadFile(this, uploadImgEvent).asyUploadImg(mPitcureList.get(i));
					}
				}else if(!"".equals(videoContent)){ // 视频
					commitResourceType = "3";
					new UploadFile(this, uploadVideoEvent).asyUploadVideo(videoContent, videoLong, videoImgUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds all five keys every time, using empty strings for unused media, then Base64-encodes
	 * the JSON text that becomes the submitted data.
	 */
	private String getJSONData(String textcontent, String imgcontent, String videocontent, String videoimgurl, String videolong) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("textcontent", textcontent);
		json.put("imgcontent", imgcontent);
		json.put("videocontent", videocontent);
		json.put("videoimgurl", videoimgurl);
		json.put("videolong", videolong);	
		String data = Base64.encode(json.toString());
		
		return data;
	}
	
	@OnClick(R.id.pic1)
	public void pic1onClick(View v) {
		startPriviewPic(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View v) {
		startPriviewPic(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View v) {
		startPriviewPic(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View v) {
		startPriviewPic(3);
	}

	@OnClick(R.id.pic5)
	public void pic5onClick(View v) {
		startPriviewPic(4);
	}

	@OnClick(R.id.pic6)
	public void pic6onClick(View v) {
		startPriviewPic(5);
	}

	@OnClick(R.id.pic7)
	public void pic7onClick(View v) {
		startPriviewPic(6);
	}

	@OnClick(R.id.pic8)
	public void pic8onClick(View v) {
		startPriviewPic(7);
	}

	@OnClick(R.id.pic9)
	public void pic9onClick(View v) {
		startPriviewPic(8);
	}

	/**
	 * A tap on a slot that holds an image opens the pager at that index with request code 2. A tap
	 * on any other slot, which is the add icon, opens the picker dialog. With three pictures, for
	 * example, tapping pic4 (index 3) opens the dialog.
	 */
	private void startPriviewPic(int posation) {
		if (posation < mPitcureList.size()) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			Bundle b = new Bundle();
			b.putInt("img_position", posation);
			b.putStringArrayList("imgs", mPitcureList);
			b.putInt("type", 1);
			intent.putExtras(b);
			startActivityForResult(intent, 2);
		} else {
			IssueTypeDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the preview pager, which may return an edited path list that replaces the
		// current one wholesale.
		if (requestCode == 2 && resultCode == 2) {
			ArrayList<String> list = data.getStringArrayListExtra("path");
			mPitcureList.clear();
			mPitcureList = list;
			showPitcure();
		} else if (requestCode == 321 && resultCode == 1) {
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("id", "friendcircle");
			startActivityForResult(intent, 100);
		} else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("path");
			mPitcureList.add(path);
			showPitcure();
		}else if(requestCode == 300 && resultCode == 300){
			String subid = data.getStringExtra("subid");
			String typeName = data.getStringExtra("typeName");
			// The subid and type name are applied only if subid is non-empty; otherwise the
			// previous choice stays.
			if(subid != null && subid.length()>0){
				mSubid = subid;
				tv_question_name.setText(typeName);
			}
		}else if(requestCode == 400 && resultCode == 400){
			String jid = data.getStringExtra("Jid");
			String name = data.getStringExtra("name");
			if(jid != null && jid.length()>0){
				mExpertJid = jid;
				tv_expert_name.setText(name);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void onEventMainThread(IPitcureSelEvent event) {
		if (null != event.getPath() && event.getPath().length() > 0) {
			String[] picStrings = event.getPath().split(";");
			for (int i = 0; i < picStrings.length; i++) {
				mPitcureList.add(picStrings[i]);
			}
			showPitcure();
		}
	}
	@SuppressWarnings("deprecation")
	public void showPitcure() {
		if(mPitcureList.size()>3){
			ViewGroup.LayoutParams layoutParams = mPicsSecondRow.getLayoutParams();
    		layoutParams.height = imgHeight + Utils.dip2px(this, 10);
    		mPicsSecondRow.setLayoutParams(layoutParams);
    		mPicsSecondRow.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mPitcureList.size(); i++) {
			mPitcureView[i].setVisibility(View.VISIBLE);
			mPitcureView[i].setImageBitmap(Utils.getImage(
					mPitcureList.get(i), 100, 100));
		}
		for (int i = mPitcureList.size(); i < 9; i++) {
			if (mPitcureList.size() == i) {
				mPitcureView[i].setImageResource(R.drawable.add_pics);
				mPitcureView[i].setVisibility(View.VISIBLE);
			} else {
				mPitcureView[i].setVisibility(View.GONE);
			}
		}
	}

	private boolean dialogIsShow = false;

	@SuppressWarnings("deprecation")
	private void IssueTypeDialog() {
		if (!dialogIsShow) {
			// Reuses the shared bottom popup layout: btn_text becomes the camera action, btn_video
			// becomes the album action, and the other two buttons are hidden. The clicks go to
			// this activity's onClick.
			dialog = new Dialog(this, R.style.alertdialog_theme);
			View view = View.inflate(this, R.layout.bottom_popupwindow, null);
			((Button) view.findViewById(R.id.btn_text))
					.setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_text)).setText("拍照");
			view.findViewById(R.id.btn_photo).setVisibility(View.GONE);
			view.findViewById(R.id.btn_album).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.btn_video)).setText("相册");
			((Button) view.findViewById(R.id.btn_video))
					.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btn_video))
					.setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_cancle))
					.setOnClickListener(this);

			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Raises the dialog 50px from the bottom and makes it 120px narrower than the screen.
			lp.y = 50;
			lp.width = getWindowManager().getDefaultDisplay().getWidth() - 120;
			dialogWindow.setAttributes(lp);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogIsShow = false;
				}
			});
			dialog.show();
			dialogIsShow = true;
		}
	}
	
	/**
	 * One listener shared by all picture uploads of a send. The counters and the URL string are
	 * cleared in onStart, and completion is detected when success plus failure equals
	 * mPitcureList.size().
	 */
	private AsyEvent uploadImgEvent = new AsyEvent() {
		private int uploadImgSuccessCount = 0;
		private int uploadImgFailureCount = 0;
		private String imgcontent = "";
		@Override
		public void onStart() {
			uploadImgSuccessCount = 0;
			uploadImgFailureCount = 0;
			imgcontent = "";
		}
		@Override
		public void onFailure(Object obj) {
			uploadImgFailureCount++;
			// If this failure is the last result, -1 is sent here; if a success arrives last after
			// earlier failures, onSuccess sends it instead. Either way exactly one -1 follows.
			if((uploadImgSuccessCount+uploadImgFailureCount) == mPitcureList.size()){
				handler.sendEmptyMessage(-1);
			}
		}

		@Override
		public void onSuccess(Object obj) {
			uploadImgSuccessCount++;
			// URLs are appended in completion order with a leading comma, so u1 then u2 gives
			// ",u1,u2", which is trimmed to "u1,u2" below.
			imgcontent = imgcontent + "," + obj.toString();
			if((uploadImgSuccessCount+uploadImgFailureCount) == mPitcureList.size()){
				if(uploadImgFailureCount == 0){
					if(imgcontent.length() > 0){
						imgcontent = imgcontent.substring(1);
					}
					try {
						String textcontent = mEditText.getText().toString().trim();
						String data = getJSONData(textcontent, imgcontent, "", "", "");

						// The submitter dispatch matches the text-only branch of sendData2Server,
						// but passes the stored commitResourceType instead of "1".
						if ("PhotographDetailActivity".equals(flagFrom)) {
							new PublishOperator(PublishIssueActivity.this, issueEvent)
									.asyExcueDiscuss(probid, data, commitResourceType);
						} else if ("PhotographActivity".equals(flagFrom)) {
							new PublishOperator(PublishIssueActivity.this, issueEvent)
									.asyExcueIssue(orgid, modelcode, data,
											commitResourceType, textcontent, textcontent, mSubid);

						} else if ("ReservationExpert".equals(flagFrom)) {
							new ReservationExpert(PublishIssueActivity.this, issueEvent)
									.asyExcueIssue(data, commitResourceType, "apptitle", mSubid, mExpertJid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
			}
		}
	};
	
	private AsyEvent uploadVideoEvent = new AsyEvent() {
		@Override
		public void onStart() {
			
		}

		@Override
		public void onFailure(Object obj) {
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void onSuccess(Object obj) {
			// The upload result is expected as a map with videoContent, videoLong and videoImgUrl
			// keys, and these are sent in place of the local values.
			@SuppressWarnings("unchecked")
			Map<String,String> map = (HashMap<String,String>)obj;
			String tmpVideoContent = map.get("videoContent");
			String tmpVideoLong = map.get("videoLong");
			String tmpVideoImgUrl = map.get("videoImgUrl");

			String textcontent = mEditText.getText().toString().trim();
			try {
				String data = getJSONData(textcontent, "", tmpVideoContent, tmpVideoImgUrl, tmpVideoLong);
				if ("PhotographDetailActivity".equals(flagFrom)) {
					new PublishOperator(PublishIssueActivity.this, issueEvent)
							.asyExcueDiscuss(probid, data, commitResourceType);
				} else if ("PhotographActivity".equals(flagFrom)) {
					new PublishOperator(PublishIssueActivity.this, issueEvent)
							.asyExcueIssue(orgid, modelcode, data,
									commitResourceType, textcontent, textcontent, mSubid);

				} else if ("ReservationExpert".equals(flagFrom)) {
					new ReservationExpert(PublishIssueActivity.this, issueEvent)
							.asyExcueIssue(data, commitResourceType, "apptitle", mSubid, mExpertJid);
				} else if("VideoShowInfoActivity".equals(flagFrom)){
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Outcome of the final submission from any submitter, mapped to handler code 11 on success or
	 * -11 on failure.
	 */
	private AsyEvent issueEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object obj) {
			obj.toString();
			handler.sendEmptyMessage(-11);
		}

		@Override
		public void onSuccess(Object obj) {
			handler.sendEmptyMessage(11);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
