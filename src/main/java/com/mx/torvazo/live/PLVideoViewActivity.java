/*
 * Plays the address from the "videoPath" extra in a VideoView with a MediaController attached,
 * starting as soon as the screen is created. Playback is stopped in onDestroy before the activity
 * goes away.
 */
package com.mx.torvazo.live;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.campus.activity.BaseActivity;
import com.mx.dj.bagui.R;

/**
 * 直播: plays the stream "videoPath" (the module's data, e.g. an HLS .m3u8 address) with the
 * platform's VideoView and its media controls.
 */
public class PLVideoViewActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_video);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
