/*
 * Records MP3 audio and shows the live input level by switching a view's background among three
 * drawables. The recorder's level callback packs each level into a Message with what = 1. The
 * callback then sends it to a Handler, which changes the view on the looper thread that built this
 * object. stopRecorder raises a flag, so messages still queued after stopping do not touch the
 * view.
 */
package com.campus.audiorecoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.PCMFormat;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AudioBeat {
	private Mp3Recorder recorder;
	private View mView;
	private boolean mIsDestroy=false;
	private List<Integer> list=new ArrayList<Integer>();
	public AudioBeat(View view) {
		mView=view;
		// The sample rate is 44100 Hz on API 17 and above, and 8000 Hz below that. The
		// two-argument constructor uses API 14 as its threshold instead.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			recorder = new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO, PCMFormat.PCM_16BIT);
		} else {
			recorder = new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO, PCMFormat.PCM_16BIT);
		}
		list.add(R.drawable.sf_task_audio_strength1);
		list.add(R.drawable.sf_task_audio_strength2);
		list.add(R.drawable.sf_task_audio_strength3);
		recorder.setBeateNum(new Mp3Recorder.BeatNum() {	
			@Override
			public int getBeatNum(int beat) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = beat;
				mMsgHandler.sendMessage(msg);
				return 0;
			}
		});
	}

	/**
	 * The list must hold at least three drawable ids, because indices 0, 1 and 2 are read.
	 */
	public AudioBeat(View view,List<Integer> lists) {
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			recorder = new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO, PCMFormat.PCM_16BIT);
		} else {
			recorder = new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO, PCMFormat.PCM_16BIT);
		}
		mView=view;
		list=lists;
		recorder.setBeateNum(new Mp3Recorder.BeatNum() {
			@Override
			public int getBeatNum(int beat) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = beat;
				mMsgHandler.sendMessage(msg);
				return 0;
			}
		});
	}
	
	/**
	 * The field initializer runs before either constructor body, so the handler already exists by
	 * the time the recorder callback can fire.
	 */
	private Handler mMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)	{
			switch (msg.what) {
			case 1:
				if (!mIsDestroy) {
					// Level thresholds work like this: 1500 shows entry 0, 5000 shows entry 1, and
					// 12000 shows entry 2.
					if (msg.arg1 < 2000){
						mView.setBackgroundResource(list.get(0));
					}else if (msg.arg1 < 10000){
						mView.setBackgroundResource(list.get(1));
					}else{
						mView.setBackgroundResource(list.get(2));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void startRecorder(String path){
		try {
			mIsDestroy = false;
			recorder.startRecording(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopRecorder(){
		try {
			mIsDestroy = true;
			recorder.stopRecording();
		} catch (Exception e) {
		}
	}
}
