/*
 * Bridges badge events and the tab screen. The constructor registers this object with the default
 * EventBus, and every IBadgeEvent posted after that becomes a badge update on the activity.
 * removeEvent must be called when the activity goes away, or delivery continues. The static helper
 * starts the study service for one play source.
 */
package com.mx.torvazo.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.Interceptor.IBadgeEvent;
import com.mx.torvazo.service.StudyService;

import de.greenrobot.event.EventBus;

/**
 * Controller of the tab shell: keeps the two tab badges from the IBadgeEvents the pages post, and
 * hands study play logs to StudyService for upload.
 */
public class MainTabControl {

	private MainTabActivity mActivity;

	public MainTabControl(MainTabActivity activity) {
		this.mActivity = activity;
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus finds this handler by its onEventMainThread name and calls it on the main thread.
	 * That lets it touch the activity's views directly.
	 */
	public void onEventMainThread(IBadgeEvent event) {
		mActivity.updateBadge(event.getIndex(), String.valueOf(event.getCount()));
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Asks StudyService (the same explicit component the tabs start) to upload the play logs that
	 * tbPlayLog holds for this source.
	 */
	public static void sendTask2Service(Context context, String playFrom) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.mx.dj.bagui", "com.mx.torvazo.service.StudyService"));
		intent.putExtra(StudyService.EXTRA_PLAY_FROM, playFrom);
		context.startService(intent);
	}
}
