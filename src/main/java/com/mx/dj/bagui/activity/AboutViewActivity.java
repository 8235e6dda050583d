/*
 * Shows a title, the version string from Utils.getVersion, a back button and a row that starts an
 * update check.
 */
package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.Utils;
import com.campus.update.AppUpDate;
import com.mx.dj.bagui.R;

/**
 * 关于
 * <p>
 * The app's name and version; "check for updates" runs the manual update check, which also says
 * when the app is up to date.
 */
public class AboutViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_view);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.res_start_about);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.me_about_version, Utils.getVersion(this)));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rl_check_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_check_update:
			// A new AppUpDate is built on each tap with this activity as its context, so repeated
			// taps start separate checks.
			new AppUpDate(this, true).checkUpDate();
			break;
		}
	}
}
