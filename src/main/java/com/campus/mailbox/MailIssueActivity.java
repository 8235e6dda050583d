/*
 * Lets a user write a message with optional pictures or a video and submit it; the flagFrom intent
 * extra picks the title, the hints, the required fields and which submitter is used. Pictures come
 * from the launching intent, the camera screen, the album screen or an EventBus event. They are
 * kept in mPitcureList and drawn into nine fixed image slots. On send, text with no media is
 * encoded and submitted at once; otherwise each picture or the video is uploaded first, and the
 * upload callbacks submit the returned addresses. A main-thread Handler turns every outcome into a
 * loading-dialog update.
 */
package com.campus.mailbox;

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
 * The activity is the single click listener for the back row, the send text and the three buttons
 * of the picture-source dialog, all routed through onClick by view id.
 */
public class MailIssueActivity extends Activity  implements View.OnClickListener{
	
	@ViewInject(R.id.back) LinearLayout back;
	@ViewInject(R.id.textcontent) EditText mEditText;
	@ViewInject(R.id.ll_pics) LinearLayout mPicsLayout;
	@ViewInject(R.id.ll_pic_secondrow) LinearLayout mPicsSecondRow;
	@ViewInject(R.id.layout_video) RelativeLayout mVideoLayout;
	@ViewInject(R.id.content_info) TextView mTitleTextView;
	@ViewInject(R.id.textview_firt) TextView tv_send;
	@ViewInject(R.id.ll_pics) LinearLayout mllPics;
	@ViewInject(R.id.rl_expert_type) RelativeLayout rl_expert_type;
	@ViewInject(R.id.layout_video) RelativeLayout mrlvideo;
	@ViewInject(R.id.iv_spline2) ImageView iv_spline2;
	
	
	@ViewInject(R.id.tv_expert_name) TextView tv_expert_name;
	@ViewInject(R.id.tv_question_name) TextView tv_question_name;
	@ViewInject(R.id.rl_questionType) RelativeLayout rl_questionType;
	@ViewInject(R.id.iv_spline1) ImageView iv_spline1;
	@ViewInject(R.id.iv_spline) ImageView iv_spline;
	
	@ViewInject(R.id.pic1) ImageView mImageView1;
	@ViewInject(R.id.pic2) ImageView mImageView2;
	@ViewInject(R.id.pic3) ImageView mImageView3;
	@ViewInject(R.id.pic4) ImageView mImageView4;
	@ViewInject(R.id.pic5) ImageView mImageView5;
	@ViewInject(R.id.pic6) ImageView mImageView6;
	@ViewInject(R.id.pic7) ImageView mImageView7;
	@ViewInject(R.id.pic8) ImageView mImageView8;
	@ViewInject(R.id.pic9) ImageView mImageView9;
	
	@ViewInject(R.id.iv_video_pic) ImageView iv_video_pic;
	@ViewInject(R.id.iv_playvideo) ImageView iv_playvideo;
	
	/**
	 * The picture-source dialog, kept so the camera, album and cancel clicks can dismiss it before
	 * acting.
	 */
	private Dialog dialog;
	/**
	 * The nine picture slots in display order; the array is built only when resource_type is 2 or
	 * 4, and addPicture and showPitcure index into it.
	 */
	private ImageView[] mPitcureView;
	private LayoutInflater inflater;
	/**
	 * count is the next free slot used by addPicture (0 to 9); imgHeight is the square slot size
	 * in pixels, reused to size the second row.
	 */
	private int count = 0,imgHeight = 0;
	private String flagFrom;
	private ArrayList<String> mPitcureList;
	private String probid;
	private String mSubid;
	private String mExpertJid;
	private String themeid;
	
	/**
	 * Resource type from the launching intent, defaulting to 1; 1 hides both media areas, while 2
	 * or 4 shows the picture grid.
	 */
	private String resource_type = "1";
	private String videoContent = "",videoImgUrl = "",videoLong = "";
	/**
	 * Resource type sent with the submission, set by sendData2Server to 2, 3, 4 or 5 before
	 * uploads start and read by the upload callbacks.
	 */
	private String commitResourceType = "1"; 
	private String modelcode ="";
	
	private Loading mLoading;
	
	
	/**
	 * Runs on the main thread, so the upload and submit callbacks post a code here rather than
	 * touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Start of submission: only shows the progress title, and returns so the send
				// button stays disabled below.
				case 0: //开始提交
					mLoading.showTitle("数据提交中……");
					return;
				case -1:   //上传资源失败
					tv_send.setClickable(true);
					mLoading.close("资源上传失败，请重试");
					break;
				case -11:  //此数据提交服务器失败
					tv_send.setClickable(true);
					mLoading.close("数据提交失败，请重试");
					break;
				// Success closes the dialog and finishes with result code 1, letting the caller
				// know a message was sent.
				case 11:   //数据服务器提交成功。
					mLoading.close("已发送");
					Intent intent = new Intent();
					MailIssueActivity.this.setResult(1,intent);
					finish();
					break;
			}
			// Every code except 0 reaches this line, so any failure leaves the send button usable
			// again.
			if(!tv_send.isClickable()) tv_send.setClickable(true);
		}
	};
	
	
	private boolean flagLimitStatus = true;
	/**
	 * Receives the final submission outcome from the mail operator or ReservationExpert and maps
	 * it to handler code 11 or -11.
	 */
	private AsyEvent issueEvent = new AsyEvent(){

		@Override
		public void onStart() {
			
		}
		@Override
		public void onSuccess(Object obj) {
			handler.sendEmptyMessage(11);
		}
		@Override
		public void onFailure(Object obj) {
			obj.toString();
			handler.sendEmptyMessage(-11);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_issue_edit);
		// Injection must run before init, which reads the annotated view fields.
		ViewUtils.inject(this);
		// Registration lets onEventMainThread receive picture selections; onDestroy undoes it.
		EventBus.getDefault().register(this);
		init();
	}
	
	
	public void init(){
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
		// flagFrom decides the screen text and later which submitter sendData2Server and the
		// upload callbacks call; an unrecognised value shows default text.
		flagFrom = getIntent().getStringExtra("flagFrom");
		if("PhotographActivity".equals(flagFrom)){
			mTitleTextView.setText("写信");
			mEditText.setHint("描述……");
			modelcode = getIntent().getStringExtra("modelcode");
			if(modelcode == null) modelcode = "";
			
		}else if("PhotographDetailActivity".equals(flagFrom)){
			mTitleTextView.setText("回复内容");
			mEditText.setHint("回复内容……");
			probid = getIntent().getStringExtra("probid");
			rl_questionType.setVisibility(View.GONE);
			iv_spline.setVisibility(View.GONE);
			iv_spline1.setVisibility(View.GONE);
		}else if("ReservationExpert".equals(flagFrom)){
			mTitleTextView.setText("预约专家");
			mEditText.setHint("预约内容……");
			rl_expert_type.setVisibility(View.VISIBLE);
			iv_spline2.setVisibility(View.VISIBLE);
			rl_expert_type.setOnClickListener(this);
		}else if("VideoShowInfoActivity".equals(flagFrom)){
			themeid = getIntent().getStringExtra("themeid");
			
		}
		// Runs after the flagFrom branches, so the question row and its separator end hidden for
		// every source; the expert row and its separator stay only for an expert reservation.
		if(!"ReservationExpert".equals(flagFrom)){
			rl_expert_type.setVisibility(View.GONE);
			iv_spline2.setVisibility(View.GONE);
		}
		rl_questionType.setVisibility(View.GONE);
		findViewById(R.id.iv_spline).setVisibility(View.GONE);
		
		// The extra is read twice; a missing extra falls back to text-only type 1.
		resource_type = getIntent().getStringExtra("resource_type")==null?"1":getIntent().getStringExtra("resource_type");
		mPitcureList = new ArrayList<String>();
		if("1".equals(resource_type)){
			mllPics.setVisibility(View.GONE);
			mrlvideo.setVisibility(View.GONE);
		}else if("2".equals(resource_type)||"4".equals(resource_type)){
			mllPics.setVisibility(View.VISIBLE);
			mrlvideo.setVisibility(View.GONE);
			mPitcureView = new ImageView[9];
			mPitcureView[0] = (ImageView)findViewById(R.id.pic1);
			mPitcureView[1] = (ImageView) findViewById(R.id.pic2);
			mPitcureView[2] = (ImageView) findViewById(R.id.pic3);
			mPitcureView[3] = (ImageView) findViewById(R.id.pic4);
			mPitcureView[4] = (ImageView) findViewById(R.id.pic5);
			mPitcureView[5] = (ImageView)findViewById(R.id.pic6);
			mPitcureView[6] = (ImageView) findViewById(R.id.pic7);
			mPitcureView[7] = (ImageView) findViewById(R.id.pic8);
			mPitcureView[8] = (ImageView) findViewById(R.id.pic9);
			// Four square slots plus five 10 dp gaps fill the screen width; for example, if dip2px
			// returns 30 on a 1080-pixel display, each side is (1080 - 5*30)/4 = 232.
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			final int titleWidth = (width-Utils.dip2px(this, 10.0F)*5)/4;
			imgHeight = titleWidth;
			for (int i = 0; i < mPitcureView.length; i++) {
				ViewGroup.LayoutParams layoutParams = mPitcureView[i].getLayoutParams();
				layoutParams.width = titleWidth;
				layoutParams.height = titleWidth;
				mPitcureView[i].setLayoutParams(layoutParams);
			}
			
			try {
				ArrayList<String> imagPaths = this.getIntent().
						getStringArrayListExtra("imagPaths");
				if(imagPaths != null){
					// More than three incoming pictures open the second row, sized to one slot
					// plus a 10 dp gap.
					if(imagPaths.size() > 3){
						ViewGroup.LayoutParams layoutParams = mPicsSecondRow.getLayoutParams();
						layoutParams.height = imgHeight + Utils.dip2px(MailIssueActivity.this, 10.0F);
						mPicsSecondRow.setLayoutParams(layoutParams);
						mPicsSecondRow.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < imagPaths.size(); i++) {
						addPicture(imagPaths.get(i));
						mPitcureList.add(imagPaths.get(i));
					}
					
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/**
	 * Fills the slot at count with the picture, loaded off the main thread, and turns the
	 * following slot into the add button unless it is the ninth. For example, with count 2, slot 2
	 * gets the image, slot 3 shows the add icon and count becomes 3. Calls beyond nine pictures
	 * are ignored.
	 */
	private void addPicture(String path){
		if (count < 9) {
			new AddImageAsyn(path, mPitcureView[count]).execute("");
			mPitcureView[count].setVisibility(View.VISIBLE);
			if(count<8){
				mPitcureView[count+1].setImageResource(R.drawable.add_pics);
				mPitcureView[count+1].setVisibility(View.VISIBLE);
			}
			count++;
		}
	}
	
	/**
	 * Loads one picture into one slot: a placeholder is shown first, a 200 by 200 bitmap is
	 * fetched in the background, and a null result leaves the placeholder in place.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String path;  ImageView imageView;
		public AddImageAsyn(String pathString,ImageView img) {
			path = pathString; imageView = img;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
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
			return Utils.getImage(path, 200,200);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.textview_firt:
				// Disabled before sending so repeated taps cannot start a second submission; the
				// validation toasts and the handler turn it back on.
				tv_send.setClickable(false);
				sendData2Server();
				break;
			case R.id.btn_text:  //拍照
				if(dialog != null) dialog.dismiss();
				Intent photointent = new Intent();
				photointent.setClass(this, CameraActivity.class);
				photointent.putExtra("id", "friendcircle");
				// Request 100 returns a single picture path, which onActivityResult appends.
				startActivityForResult(photointent, 100);
				break;
			case R.id.btn_video: //相册
				if(dialog != null) dialog.dismiss();
				Intent intent = new Intent(MailIssueActivity.this, NotifyPicsAdd.class);
				// Tells the album screen how many picks remain; with 4 pictures already chosen it
				// passes 5.
				intent.putExtra("count",9-mPitcureList.size());
				startActivityForResult(intent,321);
				break;
			case R.id.btn_cancle:
				if(dialog != null) dialog.dismiss();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Checks input and then either submits at once or starts uploads. An expert reservation needs
	 * an expert before anything else, and text, pictures and video must not all be empty. With
	 * text, pictures take precedence over video: text only is type 1, text plus pictures 4, text
	 * plus video 5. Without text, pictures give type 2 and video type 3.
	 */
	private void sendData2Server() {
		String textcontent = mEditText.getText().toString().trim();
		if("ReservationExpert".equals(flagFrom) && (mExpertJid==null || mExpertJid.length()==0)){
			Toast.makeText(MailIssueActivity.this, "请选择专家！", Toast.LENGTH_SHORT).show();
			tv_send.setClickable(true);
		}else if("".equals(textcontent) && mPitcureList.size()==0 && "".equals(videoContent)){
			Toast.makeText(MailIssueActivity.this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
			tv_send.setClickable(true);
		}else{
			try {
				handler.sendEmptyMessage(0); //开始提交数据
				if(!"".equals(textcontent)){
					if(mPitcureList.size()==0 && "".equals(videoContent)){
						String data = getJSONData(textcontent,"","","","");
						if("PhotographDetailActivity".equals(flagFrom)){
							issueOperator(issueEvent).asyExcueDiscuss(probid, data, "1");
						}else if("PhotographActivity".equals(flagFrom)){
							issueOperator(issueEvent).asyExcueIssue(modelcode,data, "1", textcontent, textcontent, mSubid);
						}else if("ReservationExpert".equals(flagFrom)){
							// The fourth argument is the question subtype from onActivityResult
							// request 300, and the last is the expert chosen through request 400.
							new ReservationExpert(MailIssueActivity.this,issueEvent).asyExcueIssue(data, "1", "apptitle", mSubid, mExpertJid);
						}else{
							// No submitter for this source: report the failure so the dialog closes.
							handler.sendEmptyMessage(-11);
						}
					}else if(mPitcureList.size() > 0){
						commitResourceType = "4";
						// Each picture is uploaded separately, and all uploads report to the same
						// uploadImgEvent, which waits for every result before submitting.
						for (int i = 0; i < mPitcureList.size(); i++) {
							new UploadFile(MailIssueActivity.this,uploadImgEvent).asyUploadImg(mPitcureList.get(i));
						}
					}else if (!"".equals(videoContent)) {
						commitResourceType = "5";
						new UploadFile(MailIssueActivity.this,uploadVideoEvent)
						.asyUploadVideo(videoContent, videoLong, videoImgUrl);
					}
				}else{
					if(mPitcureList.size() > 0){
						commitResourceType = "2";
						for (int i = 0; i < mPitcureList.size(); i++) {
							new UploadFile(MailIssueActivity.this,uploadImgEvent).asyUploadImg(mPitcureList.get(i));
						}
					}else if (!"".equals(videoContent)) {
						commitResourceType = "3";
						new UploadFile(MailIssueActivity.this,uploadVideoEvent)
						.asyUploadVideo(videoContent, videoLong, videoImgUrl);
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects the results of one batch of picture uploads. The counters and the comma-joined
	 * address string live in this single listener, so they cover every picture of a send.
	 */
	private AsyEvent uploadImgEvent = new AsyEvent(){
		private int uploadImgSuccessCount = 0,uploadImgFailureCount = 0 ;
		private String imgcontent = "";
		@Override
		public void onStart() {
			uploadImgSuccessCount = 0;
			uploadImgFailureCount = 0;
			imgcontent = "";
		}
		@Override
		public void onSuccess(Object obj) {
			uploadImgSuccessCount ++;
			imgcontent += ","+obj.toString();
			// The batch is complete when successes plus failures reach the picture count; for 3
			// pictures with results ok, ok, fail, the third callback sums to 3 and a failure is
			// counted, so code -1 is posted.
			if((uploadImgSuccessCount + uploadImgFailureCount) == mPitcureList.size()){
				if(uploadImgFailureCount == 0){
					// Each success prepends a comma, so ",a,b" becomes "a,b".
					if(imgcontent.length()>0) imgcontent = imgcontent.substring(1);
					try {
						String textcontent = mEditText.getText().toString().trim();
						String	data = getJSONData(textcontent, imgcontent, "", "", "");
						if("PhotographDetailActivity".equals(flagFrom)){
							issueOperator(issueEvent).asyExcueDiscuss(probid, data,commitResourceType);
						}else if("PhotographActivity".equals(flagFrom)){
							issueOperator(issueEvent).asyExcueIssue(modelcode,data,commitResourceType, textcontent, textcontent, mSubid);
						}else if("ReservationExpert".equals(flagFrom)){
							new ReservationExpert(MailIssueActivity.this, issueEvent).asyExcueIssue(data, commitResourceType, "apptitle", mSubid, mExpertJid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
			}
		}
		@Override
		public void onFailure(Object obj) {
			uploadImgFailureCount ++ ;
			// Failures only report once the last result is in, so a partial batch never closes the
			// loading dialog early.
			if((uploadImgSuccessCount + uploadImgFailureCount) == mPitcureList.size()){
				handler.sendEmptyMessage(-1);
			}
		}
	};
	
	/**
	 * Submits after the video upload, reading the uploaded video address, duration and cover
	 * address from the map the uploader returns under three fixed keys.
	 */
	private AsyEvent uploadVideoEvent = new AsyEvent(){

		@Override
		public void onStart() { 
			
		}
		@Override
		public void onSuccess(Object object) {
			Map<String,String> urlsMap  = (HashMap<String, String>) object;
			String tmpVideoContent = urlsMap.get("videoContent");
			String tmpVideoLong = urlsMap.get("videoLong");
			String tmpVideoImgUrl = urlsMap.get("videoImgUrl");
			String textcontent = mEditText.getText().toString().trim();
			try {
				String data = getJSONData(textcontent,"",tmpVideoContent,tmpVideoImgUrl,tmpVideoLong);
				if("PhotographDetailActivity".equals(flagFrom)){
					issueOperator(issueEvent).asyExcueDiscuss(probid, data, commitResourceType);
				}else if("PhotographActivity".equals(flagFrom)){
					issueOperator(issueEvent).asyExcueIssue(modelcode, data, commitResourceType, textcontent, textcontent, mSubid);
				}else if("ReservationExpert".equals(flagFrom)){
					new ReservationExpert(MailIssueActivity.this, issueEvent).asyExcueIssue(data, commitResourceType, "apptitle", mSubid, mExpertJid);
				}else if("VideoShowInfoActivity".equals(flagFrom)){
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Object obj) {
			handler.sendEmptyMessage(-1);
		}
	};
	
	/**
	 * Builds the submission payload as a JSON object with all five keys, using empty strings for
	 * the parts not sent, and returns it Base64-encoded.
	 */
	private String getJSONData(String textcontent,String imgcontent,String videocontent,String videoimgurl,String videolong) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("textcontent", textcontent);
		json.put("imgcontent", imgcontent);
		json.put("videocontent", videocontent);
		json.put("videoimgurl", videoimgurl);
		json.put("videolong", videolong);
		String data = Base64.encode(json.toString());
		return data;
	}
	
	
	
	/**1、图片点击操作**/
	@OnClick(R.id.pic1)
	public void pic1onClick(View v){
		startPriviewPic(0);
	}
	
	@OnClick(R.id.pic2)
	public void pic2onClick(View v){
		startPriviewPic(1);
	}
	
	@OnClick(R.id.pic3)
	public void pic3onClick(View v){
		startPriviewPic(2);
	}
	
	@OnClick(R.id.pic4)
	public void pic4onClick(View v){
		startPriviewPic(3);
	}
	
	@OnClick(R.id.pic5)
	public void pic5onClick(View v){
		startPriviewPic(4);
	}
	
	@OnClick(R.id.pic6)
	public void pic6onClick(View v){
		startPriviewPic(5);
	}
	
	@OnClick(R.id.pic7)
	public void pic7onClick(View v){
		startPriviewPic(6);
	}
	
	@OnClick(R.id.pic8)
	public void pic8onClick(View v){
		startPriviewPic(7);
	}
	
	@OnClick(R.id.pic9)
	public void pic9onClick(View v){
		startPriviewPic(8);
	}
	
	/**
	 * A tap on a filled slot opens the full-screen pager at that index with the whole list, on
	 * request 2. A tap on the add slot opens the source dialog. For example, with 3 pictures,
	 * tapping the fourth slot gives index 3, which is not below 3, so the dialog appears.
	 */
	private void startPriviewPic(int posation){
		if(posation < mPitcureList.size() ){
			Intent intent = new Intent(this,ImagePagerActivity.class);
			Bundle b = new Bundle();
			b.putInt("img_position", posation);
			b.putStringArrayList("imgs", mPitcureList);
			b.putInt("type", 1);
			intent.putExtras(b);
			startActivityForResult(intent, 2);
		}else{
			IssueTypeDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pager returns the list left after deletions, which replaces the current list before
		// the slots are redrawn.
		if(requestCode == 2 && resultCode == 2 ){//查看大图后删除图片记录回来的值list
			ArrayList<String> list = data.getStringArrayListExtra("path");
			mPitcureList.clear();
			mPitcureList = list;
			showPitcure();
		}else if(requestCode == 321 && resultCode == 1){
			Intent intent  = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("id", "friendcircle");
			startActivityForResult(intent, 100);
		}else if (requestCode == 100 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			mPitcureList.add(path);
			showPitcure();
		}else if(requestCode == 300 && resultCode ==300){
			String subid = data.getStringExtra("subid");
			String typeName = data.getStringExtra("typeName");
			if(subid!=null && subid.length()>0){
				mSubid = subid;
				tv_question_name.setText(typeName);
			}
		}else if(requestCode == 400 && resultCode ==400){
			String jid = data.getStringExtra("Jid");
			String name = data.getStringExtra("name");
			if(jid!=null && jid.length()>0){
				mExpertJid = jid;
				tv_expert_name.setText(name);
			}
		}
		
	};
	
	/**
	 * Receives a selection as one string of paths joined by semicolons, for example "a.jpg;b.jpg"
	 * becomes two entries; a null or empty path is ignored.
	 */
	public void onEventMainThread(IPitcureSelEvent event){
		if(event.getPath() != null && event.getPath().length() > 0){
			String[] picStrings = event.getPath().split(";");
			for (int i = 0; i < picStrings.length; i++) {
				mPitcureList.add(picStrings[i]);
			}
			showPitcure();
		}
	};
	
	/**
	 * Redraws every slot from mPitcureList: each listed picture is decoded at 100 by 100 on the
	 * calling thread, the slot equal to the list size becomes the add button, and all later slots
	 * are hidden. With 4 pictures, slots 0 to 3 show images, slot 4 shows the add icon, slots 5 to
	 * 8 are gone, and the second row opens.
	 */
	public void showPitcure() {
		if (mPitcureList.size() > 3) {
			ViewGroup.LayoutParams layoutParams = mPicsSecondRow
					.getLayoutParams();
			layoutParams.height = imgHeight + Utils.dip2px(MailIssueActivity.this, 10.0F);
			mPicsSecondRow.setLayoutParams(layoutParams);
			mPicsSecondRow.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mPitcureList.size(); i++) {
			mPitcureView[i].setVisibility(View.VISIBLE);
			mPitcureView[i].setImageBitmap(Utils.getImage(mPitcureList.get(i),
					100, 100));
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
	/** 选择拍照或相册的对话框 */
	private boolean dialogIsShow = false;
	private void IssueTypeDialog() {
		// The flag keeps a second tap from stacking dialogs; the dismiss listener clears it, and
		// camera, album and cancel all dismiss.
		if(!dialogIsShow){
			dialog = new Dialog(this, R.style.alertdialog_theme);
			View view = View.inflate(this, R.layout.bottom_popupwindow, null);
			((Button) view.findViewById(R.id.btn_text)).setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_text)).setText("拍照");  //拍照
			// Only the camera and album buttons are used; the other two layout buttons are hidden.
			view.findViewById(R.id.btn_photo).setVisibility(View.GONE);
			view.findViewById(R.id.btn_album).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.btn_video)).setText("相册");  //相册
			((Button) view.findViewById(R.id.btn_video)).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btn_video)).setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(this);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog sits 50 pixels above the bottom and is 120 pixels narrower than the
			// screen.
			lp.y = 50;
			lp.width = this.getWindowManager().getDefaultDisplay().getWidth() - 120;
			dialogWindow.setAttributes(lp);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
					dialogIsShow = false;
				}
			});
			dialog.show();
			dialogIsShow = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	};
	
	

	/** The operator that posts the letter or reply; the forum's issue screen posts elsewhere. */
	protected MailOperator issueOperator(AsyEvent event) {
		// A new operator is made on each call, bound to the given listener; being protected, a
		// subclass can return a different operator.
		return new MailOperator(this, event);
	}
}
