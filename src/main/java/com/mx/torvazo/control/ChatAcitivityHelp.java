/*
 * Provides the chat screen's input extras for a ChatActivity: an emoji panel, a picture-source
 * dialog, and voice recording and playback. The constructor looks up the panel, dot strip and
 * pager in the activity's layout and builds the recording dialog, so the activity's content view
 * must already be set. Emoji drawable ids are gathered by reflection when each instance is built.
 * showExpressionWindow pages those ids into grids, and a tapped cell appends an [fNNN] tag to the
 * activity's message field. recoderAudio and stopRecoder work as a pair: the first stores the
 * start time and file path in fields that the second reads to send the clip.
 */
package com.mx.torvazo.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.adapter.ExpressionGvAdapter;
import com.mx.torvazo.audiorecoder.AudioBeat;
import com.mx.torvazo.audiorecoder.HomeworkAudioPlayer;
import com.mx.torvazo.audiorecoder.SoundMeter;
import com.mx.torvazo.utils.ExpressionUtil;
import com.mx.torvazo.utils.Tools;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ChatActivity;
import com.mx.dj.bagui.activity.SendPitcureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAcitivityHelp {

	private ChatActivity mAtivity;

	private View viewpager_layout;

	private ViewPager viewPager;

	private RelativeLayout express_spot_layout;

	// 表情 资源 Id
	private int[] imageIds =getExpressRcIds();

	/**
	 * Compile-time constant, so getExpressRcIds sees 107 even when called from the instance field
	 * initializer above.
	 */
	public static final int express_counts = 107;

	private SoundMeter mMediaRecorder = new SoundMeter();
	private Dialog recordSendDialog;
	private AudioBeat mAudioImg;
	/**
	 * Start time in milliseconds, set by recoderAudio and read by stopRecoder to compute the clip
	 * length.
	 */
	private long mCurtime;

	private String mJid;

	private HomeworkAudioPlayer mPlayer;

	/**
	 * Full path of the file being recorded. It is set in recoderAudio and passed on in
	 * stopRecoder.
	 */
	private String recordPath;
	/**
	 * Name and head URL go into the picture intents built by showDialog, so set them before that
	 * dialog is used.
	 */
	private String mName;
	private String mHeadUrl;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmHeadUrl() {
		return mHeadUrl;
	}

	public void setmHeadUrl(String mHeadUrl) {
		this.mHeadUrl = mHeadUrl;
	}

	public ChatAcitivityHelp(ChatActivity activity, String jid) {
		this.mAtivity = activity;
		mJid = jid;
		mPlayer = new HomeworkAudioPlayer(mAtivity, null, 0);
		this.viewpager_layout = mAtivity.findViewById(R.id.viewpager_layout);
		this.express_spot_layout = (RelativeLayout) mAtivity
				.findViewById(R.id.express_spot_layout);
		this.viewPager = (ViewPager) mAtivity.findViewById(R.id.tabpager);

		View record_view = mAtivity.getLayoutInflater().inflate(
				R.layout.record_dialog, null);
		// Not cancelable, so the back key cannot close it; the code dismisses it in stopRecoder.
		recordSendDialog = new Dialog(mAtivity, R.style.dialog);
		recordSendDialog.setContentView(record_view);
		recordSendDialog.setCancelable(false);
		// The beat animation is given the dialog's image and the same SoundMeter that does the
		// recording.
		mAudioImg = new AudioBeat(
				(ImageView) record_view.findViewById(R.id.record),
				mMediaRecorder);

		// Tapping the message field hides the emoji panel, so the panel and the keyboard are not
		// shown together.
		mAtivity.mContenEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewpager_layout.getVisibility() == View.VISIBLE)
					viewpager_layout.setVisibility(View.GONE);
			}
		});
	}

	public void showDialog() {
		View view = mAtivity.getLayoutInflater().inflate(
				R.layout.item_long_click, null);
		final Dialog dlg = new Dialog(mAtivity, R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);

		TextView textViewTitle = (TextView) view.findViewById(R.id.title);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);

		textViewTitle.setText("添加图片");
		textView1.setText("本地图片");
		textView2.setText("拍照");

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Local picture: opens SendPitcureActivity with type 0, the chat jid, name, head URL and
		// send mode, and flags the activity through imageIsOpen.
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAtivity.imageIsOpen = true;
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("ID", mJid);
				intent.putExtra("name", mName);
				intent.putExtra("headUrl",mHeadUrl);
				intent.putExtra("methods", "send");
				intent.putExtra("messageType", 1);
				intent.setClass(mAtivity, SendPitcureActivity.class);
				mAtivity.startActivity(intent);
				dlg.dismiss();
			}
		});
		// Camera: the same extras as the local option, but with type 1.
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAtivity.imageIsOpen = true;
				// 拍照跳转到发送照片页面
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("ID", mJid);
				intent.putExtra("name", mName);
				intent.putExtra("headUrl",mHeadUrl);
				intent.putExtra("messageType", 1);
				intent.putExtra("methods", "send");
				intent.setClass(mAtivity, SendPitcureActivity.class);
				mAtivity.startActivity(intent);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		// The width is set on the window attributes before show, so the dialog spans the screen
		// width.
		w.getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
		dlg.show();
	}

	// 隐藏软键盘
	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) mAtivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Hides the keyboard attached to the message field's window, whichever view is passed
			// in.
			imm.hideSoftInputFromWindow(mAtivity.mContenEditText.getWindowToken(), 0);
		}
	}

	public void closeExpressionWindow() {
		this.viewpager_layout.setVisibility(View.GONE);
	}

	/**
	 * 显示表情窗口
	 * */
	public void showExpressionWindow(View view) {
		hideSoftinput(view);
		// Acts as a toggle. When the panel is hidden, it rebuilds the pages, the dots and the
		// adapter; when it is visible, it only hides it.
		if (viewpager_layout.getVisibility() != View.VISIBLE) {
			this.viewpager_layout.setVisibility(View.VISIBLE);
			// 获取屏幕的宽和高
			Display currDisplay = mAtivity.getWindowManager()
					.getDefaultDisplay();
			int displayWidth = currDisplay.getWidth();

			// The first emoji bitmap's size is used as the size of every grid cell.
			Bitmap express = BitmapFactory.decodeResource(
					mAtivity.getResources(), R.drawable.f000);
			int headWidth = express.getWidth();
			int headHeight = express.getHeight();

			// 一行拥有的个数
			int colmns = displayWidth / headWidth > 7 ? 7 : displayWidth
					/ headWidth;

			// 屏幕密度
			float scale = mAtivity.getResources().getDisplayMetrics().density;
			// 170 dp converted to pixels with rounding. Rows are capped at 3, and columns were
			// capped at 7 above.
			int showHeight = (int) (170 * scale + 0.5f);
			// 一列拥有的个数
			int rows = showHeight / headHeight > 3 ? 3 : showHeight
					/ headHeight;

			// 每页显示的个数
			int pageItemCount = colmns * rows;

			// 页数
			int totalPage = 0;
			// Example: a 1080 px display, 60x60 emoji bitmaps and density 3 give columns min(7,
			// 18) = 7 and showHeight 510. Rows are then min(3, 8) = 3, so each page holds 21.
			// Since 107 % 21 = 2, this gives 6 pages.
			if (express_counts % pageItemCount == 0) {
				totalPage = express_counts / pageItemCount;
			} else {
				totalPage = express_counts / pageItemCount + 1;
			}
			List<View> listView = new ArrayList<View>();
			for (int index = 0; index < totalPage; index++) {
				listView.add(getViewPagerItem(index, colmns, pageItemCount));
			}

			// Old dots are cleared because the strip is rebuilt every time the panel opens.
			express_spot_layout.removeAllViews();

			for (int i = 0; i < totalPage; i++) {
				ImageView imageView = new ImageView(mAtivity);
				// Ids start at 1, so dot i can name the previous dot's id i in its RIGHT_OF rule.
				// Dot 0 starts with the d2 background and the rest with d1.
				imageView.setId(i + 1);
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.d2);
				} else {
					imageView.setBackgroundResource(R.drawable.d1);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.bottomMargin = 20;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				if (i != 0) {// 当不是第一个时 设置 第一点的左边的相对位置
					layoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
				}
				express_spot_layout.addView(imageView, layoutParams);
			}

			// Every page view is built in advance. instantiateItem attaches the stored view and
			// returns that same view as the key, which is why isViewFromObject compares by
			// identity.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return listView.size();
				}

				@Override
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(listView.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(listView.get(position));
					return listView.get(position);
				}
			};
			viewPager.setAdapter(mPagerAdapter);
			// A new listener starts at index 0, which matches the freshly built strip where dot 0
			// has d2.
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		} else {
			viewpager_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one page: a grid with the given column count. Its adapter gets the page index and
	 * page size, and taps are mapped back to the global emoji index.
	 */
	private View getViewPagerItem(int index, int colums, final int pageItemCount) {

		LayoutInflater inflater = mAtivity.getLayoutInflater();
		View express_view = inflater.inflate(R.layout.express_gv, null);
		GridView gridView = (GridView) express_view
				.findViewById(R.id.gv_express);
		gridView.setNumColumns(colums);
		gridView.setAdapter(new ExpressionGvAdapter(index, pageItemCount,
				imageIds, inflater));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {

				int relTempid = index * pageItemCount;
				// Example: with 21 per page, position 4 on page 2 gives 2 * 21 + 4 = 46, which
				// becomes the tag "[f046]".
				int i = positon + relTempid;

				Bitmap bitmap = BitmapFactory.decodeResource(
						mAtivity.getResources(), imageIds[i]);
				ImageSpan imageSpan = new ImageSpan(bitmap);

				String str = "";
				// Zero-pads the index to three digits, the same naming getExpressRcIds reads from
				// R.drawable.
				if (i < 10) {
					str = "[f00" + i + "]";
				} else if (i < 100) {
					str = "[f0" + i + "]";
				} else {
					str = "[f" + i + "]";
				}
				// The tag text is turned into a span by ExpressionUtil and appended at the end of
				// the message field.
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(mAtivity, str, 0);
				mAtivity.mContenEditText.append(spannableString);
			}
		});
		return express_view;
	}

	/**
	 * 给viewPager添加 事件监听 切换 表情 点
	 * */
	private final class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently shown as d2, so only that dot is reset when the page changes.
		 */
		private int curIndex = 0;

		@Override
		public void onPageSelected(int index) {
			// Relies on the strip's children having been added in page order, which
			// showExpressionWindow does.
			express_spot_layout.getChildAt(curIndex).setBackgroundResource(
					R.drawable.d1);
			express_spot_layout.getChildAt(index).setBackgroundResource(
					R.drawable.d2);
			curIndex = index;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Returns true only when the panel was showing and has just been hidden, letting the caller
	 * decide whether the back action was used up.
	 */
	public boolean cancelSpannal() {
		boolean ret = false;
		if (this.viewpager_layout.isShown()) {
			this.viewpager_layout.setVisibility(View.GONE);
			ret = true;
		}

		return ret;
	}

	/**
	 * Looks up the static fields f000 to f106 of R.drawable by name. A missing field prints its
	 * exception and leaves that slot at 0, and the loop goes on.
	 */
	public static int[] getExpressRcIds(){
		int imageIds[] = new int[express_counts];
		for (int i = 0; i < express_counts; i++) {
			try {
				String str = "";
				if (i < 10) {
					str = "f00" + i;
				} else if (i < 100) {
					str = "f0" + i;
				} else {
					str = "f" + i;
				}
				Field f;

				f = R.drawable.class.getDeclaredField(str);

				// Static field, so the instance argument is null. The boxed int is read back
				// through its string form.
				imageIds[i] = Integer.parseInt(f.get(null).toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return imageIds;
	}

	/* ***********************开始录音 **********************************************/
	public void recoderAudio() {
		try {
			// Does nothing while a recording is already running, so repeated calls do not restart
			// it. Any exception is printed and the call returns.
			if (!mMediaRecorder.isRecording()) {
				// Playback is stopped before recording starts.
				stopPlayer();
				recordSendDialog.show();
				mCurtime = System.currentTimeMillis();
				mAudioImg.startBeat();
				SimpleDateFormat formate = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The file is named from the current time, for example 20240101120000.amr, inside
				// the chat's own directory.
				String fNameString = formate.format(new Date()) + ".amr";
				String path = creatSoundPath();
				recordPath = path + "/" + fNameString;
				mMediaRecorder.start(recordPath);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ***********************结束录音 **********************************************/	
	public void stopRecoder() {
		try {
			recordSendDialog.dismiss();
			// Waits 500 ms after closing the dialog, before stopping the beat and the recorder.
			Thread.sleep(500);
			mAudioImg.stopBeat();
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				
				// The duration runs from recoderAudio's start to after the 500 ms wait. If any
				// earlier step throws, nothing is sent and the exception is dropped.
				long time = System.currentTimeMillis() - mCurtime;
				mAtivity.sendSoundMessage(time, recordPath);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Delegates to the shared player created in the constructor.
	 */
	public void startPlaySound(String strUrl, View v, String idx) {
		mPlayer.startPlayTaskAduio(strUrl, v, idx);
	}

	public void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * Returns Tools.getExternDir() plus the chat jid, so each chat gets its own directory. The
	 * directory is created if it does not exist.
	 */
	public String creatSoundPath() {
		String saveDir = Tools.getExternDir() + "/" + mJid;
		File savePath = new File(saveDir);
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return saveDir;
	}

}
