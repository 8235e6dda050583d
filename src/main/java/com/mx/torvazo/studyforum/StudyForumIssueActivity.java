package com.mx.torvazo.studyforum;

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
import com.mx.torvazo.asynctask.UploadFile;
import com.mx.torvazo.notify.NotifyPicsAdd;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.utils.base64.Base64;
import com.mx.torvazo.view.Loading;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.CameraActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布问题 / 回复帖子 (after com.campus.mailbox.MailIssueActivity).
 * <p>
 * Extras: flagFrom "PhotographActivity" (a new question, with "modelcode"; the question type row opens
 * StudyForumTypeSearchActivity) or "PhotographDetailActivity" (a reply, with "probid"); resource_type
 * "2"/"4" shows the nine picture slots, "imagPaths" preselected pictures. Pictures are uploaded first
 * (UploadFile), then the text and the picture urls go to the server as Base64 JSON "data".
 * Result 1 after a successful send.
 */
public class StudyForumIssueActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back) LinearLayout back;
	@ViewInject(R.id.textcontent) EditText mEditText;
	@ViewInject(R.id.ll_pic_secondrow) LinearLayout mPicsSecondRow;
	@ViewInject(R.id.content_info) TextView mTitleTextView;
	@ViewInject(R.id.textview_firt) TextView tv_send;
	@ViewInject(R.id.ll_pics) LinearLayout mllPics;
	@ViewInject(R.id.layout_video) RelativeLayout mrlvideo;
	@ViewInject(R.id.tv_question_name) TextView tv_question_name;
	@ViewInject(R.id.rl_questionType) RelativeLayout rl_questionType;
	@ViewInject(R.id.iv_spline) ImageView iv_spline;
	@ViewInject(R.id.iv_spline1) ImageView iv_spline1;

	private Dialog dialog;
	private ImageView[] mPitcureView;
	private int count = 0, imgHeight = 0;
	private String flagFrom;
	private ArrayList<String> mPitcureList;
	private String probid;
	private String mSubid = "";
	private String resource_type = "1";
	private String commitResourceType = "1";
	private String modelcode = "";

	private Loading mLoading;

	/**
	 * 0 shows the progress dialog; -1 (upload failed) and -11 (send failed) close it with a retry hint;
	 * 11 closes it, sets result 1 and finishes. Every code but 0 makes the send button clickable again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 开始提交
				mLoading.showTitle("数据提交中……");
				return;
			case -1: // 上传资源失败
				mLoading.close("资源上传失败，请重试");
				break;
			case -11: // 提交服务器失败
				mLoading.close("数据提交失败，请重试");
				break;
			case 11: // 提交成功
				mLoading.close("已发送");
				StudyForumIssueActivity.this.setResult(1, new Intent());
				finish();
				break;
			}
			tv_send.setClickable(true);
		}
	};

	private AsyEvent issueEvent = new AsyEvent() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object obj) {
			handler.sendEmptyMessage(11);
		}

		@Override
		public void onFailure(Object obj) {
			handler.sendEmptyMessage(-11);
		}
	};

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
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		tv_send.setVisibility(View.VISIBLE);
		tv_send.setText("发送");
		tv_send.setTextColor(Color.WHITE);
		tv_send.setOnClickListener(this);
		mrlvideo.setVisibility(View.GONE);
		flagFrom = getIntent().getStringExtra("flagFrom");
		if ("PhotographActivity".equals(flagFrom)) {
			mTitleTextView.setText("提问");
			mEditText.setHint("描述你的问题……");
			modelcode = getIntent().getStringExtra("modelcode");
			if (modelcode == null) modelcode = "";
			rl_questionType.setVisibility(View.VISIBLE);
			iv_spline.setVisibility(View.VISIBLE);
			tv_question_name.setText("请选择");
			rl_questionType.setOnClickListener(this);
		} else {
			mTitleTextView.setText("回复");
			mEditText.setHint("回复内容……");
			probid = getIntent().getStringExtra("probid");
			rl_questionType.setVisibility(View.GONE);
			iv_spline.setVisibility(View.GONE);
			iv_spline1.setVisibility(View.GONE);
		}

		resource_type = getIntent().getStringExtra("resource_type") == null ? "1"
				: getIntent().getStringExtra("resource_type");
		mPitcureList = new ArrayList<String>();
		if (!"2".equals(resource_type) && !"4".equals(resource_type)) {
			mllPics.setVisibility(View.GONE);
			return;
		}
		mllPics.setVisibility(View.VISIBLE);
		mPitcureView = new ImageView[] { (ImageView) findViewById(R.id.pic1), (ImageView) findViewById(R.id.pic2),
				(ImageView) findViewById(R.id.pic3), (ImageView) findViewById(R.id.pic4),
				(ImageView) findViewById(R.id.pic5), (ImageView) findViewById(R.id.pic6),
				(ImageView) findViewById(R.id.pic7), (ImageView) findViewById(R.id.pic8),
				(ImageView) findViewById(R.id.pic9) };
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// four square tiles across with five 10dp gaps
		imgHeight = (width - Utils.dip2px(this, 10.0F) * 5) / 4;
		for (int i = 0; i < mPitcureView.length; i++) {
			ViewGroup.LayoutParams layoutParams = mPitcureView[i].getLayoutParams();
			layoutParams.width = imgHeight;
			layoutParams.height = imgHeight;
			mPitcureView[i].setLayoutParams(layoutParams);
		}
		ArrayList<String> imagPaths = getIntent().getStringArrayListExtra("imagPaths");
		if (imagPaths != null) {
			if (imagPaths.size() > 3) {
				showSecondRow();
			}
			for (int i = 0; i < imagPaths.size(); i++) {
				addPicture(imagPaths.get(i));
				mPitcureList.add(imagPaths.get(i));
			}
		}
	}

	private void showSecondRow() {
		ViewGroup.LayoutParams layoutParams = mPicsSecondRow.getLayoutParams();
		layoutParams.height = imgHeight + Utils.dip2px(this, 10.0F);
		mPicsSecondRow.setLayoutParams(layoutParams);
		mPicsSecondRow.setVisibility(View.VISIBLE);
	}

	private void addPicture(String path) {
		if (count < 9) {
			new AddImageAsyn(path, mPitcureView[count]).execute("");
			mPitcureView[count].setVisibility(View.VISIBLE);
			if (count < 8) {
				mPitcureView[count + 1].setImageResource(R.drawable.add_pics);
				mPitcureView[count + 1].setVisibility(View.VISIBLE);
			}
			count++;
		}
	}

	/** Decodes a 200x200 preview off the main thread. */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String path;
		ImageView imageView;

		public AddImageAsyn(String pathString, ImageView img) {
			path = pathString;
			imageView = img;
		}

		@Override
		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.add_pic);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(path, 200, 200);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.textview_firt:
			// stays unclickable until a refusal or a handler message other than 0
			tv_send.setClickable(false);
			sendData2Server();
			break;
		case R.id.rl_questionType: // 选择问题分类
			Intent typeIntent = new Intent(this, StudyForumTypeSearchActivity.class);
			typeIntent.putExtra("subType", "");
			startActivityForResult(typeIntent, 300);
			break;
		case R.id.btn_text: // 拍照
			if (dialog != null) dialog.dismiss();
			Intent photointent = new Intent(this, CameraActivity.class);
			photointent.putExtra("id", "friendcircle");
			startActivityForResult(photointent, 100);
			break;
		case R.id.btn_video: // 相册
			if (dialog != null) dialog.dismiss();
			Intent intent = new Intent(this, NotifyPicsAdd.class);
			intent.putExtra("count", 9 - mPitcureList.size());
			startActivityForResult(intent, 321);
			break;
		case R.id.btn_cancle:
			if (dialog != null) dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void sendData2Server() {
		String textcontent = mEditText.getText().toString().trim();
		if ("".equals(textcontent) && mPitcureList.size() == 0) {
			Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
			tv_send.setClickable(true);
			return;
		}
		handler.sendEmptyMessage(0);
		if (mPitcureList.size() == 0) {
			send(textcontent, "", "1");
			return;
		}
		// "4" text with pictures, "2" pictures only; the upload callbacks send when all have answered
		commitResourceType = "".equals(textcontent) ? "2" : "4";
		for (int i = 0; i < mPitcureList.size(); i++) {
			new UploadFile(this, uploadImgEvent).asyUploadImg(mPitcureList.get(i));
		}
	}

	private void send(String textcontent, String imgcontent, String resourcetype) {
		try {
			String data = getJSONData(textcontent, imgcontent);
			if ("PhotographDetailActivity".equals(flagFrom)) {
				new StudyForum(this, issueEvent).asyExcueDiscuss(probid, data, resourcetype);
			} else {
				new StudyForum(this, issueEvent).asyExcueIssue(modelcode, data, resourcetype, textcontent,
						textcontent, mSubid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-11);
		}
	}

	/**
	 * One answer per picture. When all have answered: no failure → send with the urls joined by ",",
	 * else -1. UploadFile calls onStart synchronously in asyUploadImg and answers on the main thread, so
	 * every start of one send runs before its first answer.
	 */
	private AsyEvent uploadImgEvent = new AsyEvent() {
		private int uploadImgSuccessCount = 0, uploadImgFailureCount = 0;
		private String imgcontent = "";

		@Override
		public void onStart() {
			uploadImgSuccessCount = 0;
			uploadImgFailureCount = 0;
			imgcontent = "";
		}

		@Override
		public void onSuccess(Object obj) {
			uploadImgSuccessCount++;
			imgcontent += "," + obj.toString();
			allAnswered();
		}

		@Override
		public void onFailure(Object obj) {
			uploadImgFailureCount++;
			allAnswered();
		}

		private void allAnswered() {
			if (uploadImgSuccessCount + uploadImgFailureCount != mPitcureList.size()) {
				return;
			}
			if (uploadImgFailureCount == 0) {
				send(mEditText.getText().toString().trim(), imgcontent.substring(1), commitResourceType);
			} else {
				handler.sendEmptyMessage(-1);
			}
		}
	};

	/** Base64 of JSON{textcontent, imgcontent, videocontent, videoimgurl, videolong}. */
	private String getJSONData(String textcontent, String imgcontent) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("textcontent", textcontent);
		json.put("imgcontent", imgcontent);
		json.put("videocontent", "");
		json.put("videoimgurl", "");
		json.put("videolong", "");
		return Base64.encode(json.toString());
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

	/** A filled slot opens the preview (which may delete pictures, result 2); the "+" slot the chooser. */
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
		if (requestCode == 2 && resultCode == 2) { // 查看大图后删除了图片
			mPitcureList = data.getStringArrayListExtra("path");
			showPitcure();
		} else if (requestCode == 321 && resultCode == 1) { // 相册里选了拍照
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("id", "friendcircle");
			startActivityForResult(intent, 100);
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			mPitcureList.add(data.getStringExtra("path"));
			showPitcure();
		} else if (requestCode == 300 && resultCode == 300) {
			String subid = data.getStringExtra("subid");
			if (subid != null && subid.length() > 0) {
				mSubid = subid;
				tv_question_name.setText(data.getStringExtra("typeName"));
			}
		}
	}

	/** Paths picked in the album, joined by ';'. */
	public void onEventMainThread(IPitcureSelEvent event) {
		if (event.getPath() != null && event.getPath().length() > 0) {
			String[] picStrings = event.getPath().split(";");
			for (int i = 0; i < picStrings.length; i++) {
				mPitcureList.add(picStrings[i]);
			}
			showPitcure();
		}
	}

	/** Slots 0..size-1 show the pictures, slot size the "+" tile, the rest are hidden. */
	public void showPitcure() {
		if (mPitcureList.size() > 3) {
			showSecondRow();
		}
		for (int i = 0; i < mPitcureList.size(); i++) {
			mPitcureView[i].setVisibility(View.VISIBLE);
			mPitcureView[i].setImageBitmap(Utils.getImage(mPitcureList.get(i), 100, 100));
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
		if (dialogIsShow) {
			return;
		}
		dialog = new Dialog(this, R.style.alertdialog_theme);
		View view = View.inflate(this, R.layout.bottom_popupwindow, null);
		((Button) view.findViewById(R.id.btn_text)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_text)).setText("拍照");
		view.findViewById(R.id.btn_photo).setVisibility(View.GONE);
		view.findViewById(R.id.btn_album).setVisibility(View.GONE);
		((Button) view.findViewById(R.id.btn_video)).setText("相册");
		((Button) view.findViewById(R.id.btn_video)).setVisibility(View.VISIBLE);
		((Button) view.findViewById(R.id.btn_video)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
