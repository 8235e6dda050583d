/*
 * Connects a ChatActivity to the default EventBus and an Mp3Player for one chat. The constructor
 * registers with the bus, which then delivers posted IChatEvent and ISoundPlayEvent objects on the
 * main thread to the two handlers, and both forward to the activity's onUiChange. close undoes the
 * registration, stops playback and removes the chat from the connection.
 */
package com.mx.torvazo.control;

import android.os.RemoteException;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.ISoundPlayEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.audiorecoder.Mp3Player;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.dj.bagui.activity.ChatActivity;

import de.greenrobot.event.EventBus;

public class ChatActivityControl {
	private ChatActivity mActivity;
	private String mJid;
	private Mp3Player mp3Player = new Mp3Player();
	
	public ChatActivityControl(String strJid,ChatActivity chatActivity)
	{
		mJid = strJid;
		mActivity = chatActivity;
		EventBus.getDefault().register(this);
	}
	
	public void close()
	{
		try {
			EventBus.getDefault().unregister(this);
			// Unregistering and stopping the player always happen first, whatever removeChat does.
			mp3Player.stopPlayer();
			// removeChat is only called once application init has succeeded. A RemoteException
			// from it is printed and close returns normally.
			if(StudyApplication.mInitSuccessful)
			{
				StudyConnectionAdapter.instance().getChatAbility().removeChat(mJid);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	
	public void onEventMainThread(IChatEvent msg){
		mActivity.onUiChange(msg);
	};
	
	public void onEventMainThread(ISoundPlayEvent msg){
		mActivity.onUiChange(msg);
	};
	
	public Boolean isPlaying(String id)
	{
		return mp3Player.isPlaying(id);
	}

	/**
	 * Playback is keyed by the caller's id, which isPlaying checks against.
	 */
	public void play(String url,String id)
	{
		mp3Player.play(url,mActivity,id);
	}
	
	public void stop()
	{
		mp3Player.stopPlayer();
	}
}
