/*
 * Plays a video full screen and, when the caller asks for it, records how long it actually played.
 * A Handler ticks once a second for as long as the activity lives, counting only the seconds in
 * which the VideoView is playing. Every fifth counted second, and once more in onDestroy, the
 * count is written into the play log row that was inserted at start. After the final write, the
 * log's source is passed to MainTabControl.sendTask2Service.
 */
package com.mx.dj.bagui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;
import com.mx.torvazo.control.MainTabControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.PlayLogModel;

/**
 * Plays the video at extra "videoUrl" full screen. With extra "videoNeedTimer" the study log "videoPlayLog"
 * (a PlayLogModel) is kept in tbPlayLog like WebviewActivity keeps it: the seconds played, stored every 5 s
 * and when the screen closes, which then hands the logs of its source to the upload.
 */
public class MyVideoPlayerActivity extends BaseActivity {

	private VideoView videoView;
	private PlayLogModel playLog;
	/**
	 * Counts only playing seconds and is never reset, so pausing and resuming adds to the same
	 * total.
	 */
	private int runTime = 0;

	private Handler timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (videoView.isPlaying()) {
				runTime++;
				// For example, after 12 playing seconds the row holds 10 (written at 5 and 10)
				// until onDestroy writes 12.
				if (runTime % 5 == 0) {
					saveRunTime();
				}
			}
			// Reschedules itself every time, even while paused, so the ticking stops only when
			// onDestroy removes message 1.
			sendEmptyMessageDelayed(1, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview_video_player);
		findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MyVideoPlayerActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so the toast replaces VideoView's own
				// error dialog.
				return true;
			}
		});
		String url = getIntent().getStringExtra("videoUrl");
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
		if (getIntent().getBooleanExtra("videoNeedTimer", false)) {
			playLog = (PlayLogModel) getIntent().getSerializableExtra("videoPlayLog");
			if (playLog != null) {
				// The row is inserted before the first tick because saveRunTime only updates it by
				// log id.
				DBManager.Instance(getApplicationContext()).getTbPlayLog().insertPlayLog(playLog);
				timer.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	private void saveRunTime() {
		playLog.setPlayRunTime(String.valueOf(runTime));
		DBManager.Instance(getApplicationContext()).getTbPlayLog().updatePlayLogByLogId(playLog);
	}

	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ticks are removed before the final save, so no tick can write after the activity has
		// been destroyed.
		timer.removeMessages(1);
		videoView.stopPlayback();
		if (playLog != null) {
			saveRunTime();
			// Runs after the final save, so the handed-over logs include the last count.
			MainTabControl.sendTask2Service(getApplicationContext(), playLog.getPlayFrom());
		}
		super.onDestroy();
	}
}
