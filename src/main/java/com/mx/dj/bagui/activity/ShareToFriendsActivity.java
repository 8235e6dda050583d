package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.mx.dj.bagui.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享给好友
 * <p>
 * Shares the app's download link (pref APP_UP_URL, the upgrade URL of the login answer) through
 * ShareSDK to WeChat friends, WeChat moments or QQ. A platform whose client app is not installed
 * shares nothing and says so.
 */
public class ShareToFriendsActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;
	private String mText;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_share_to_friends);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.res_start_share_app);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_share_wechat).setOnClickListener(this);
		findViewById(R.id.btn_share_moments).setOnClickListener(this);
		findViewById(R.id.btn_share_qq).setOnClickListener(this);

		mTitle = getString(R.string.app_name);
		mUrl = PreferencesUtils.getSharePreStr(this, "APP_UP_URL");
		mText = getString(R.string.me_share_text, mTitle);
		((TextView) findViewById(R.id.tv_share_text)).setText(mText + "\n" + mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_share_wechat:
			share(Wechat.NAME, getString(R.string.me_share_client_wechat));
			break;
		case R.id.btn_share_moments:
			share(WechatMoments.NAME, getString(R.string.me_share_client_wechat));
			break;
		case R.id.btn_share_qq:
			share(QQ.NAME, getString(R.string.me_share_client_qq));
			break;
		}
	}

	private void share(String name, String client) {
		Platform platform = ShareSDK.getPlatform(name);
		if (!platform.isClientValid()) {
			PreferencesUtils.showMsg(this, getString(R.string.me_share_not_installed, client));
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(mTitle);
		params.setText(mText);
		params.setUrl(mUrl);
		params.setTitleUrl(mUrl);
		params.setShareType(Platform.SHARE_WEBPAGE);
		platform.share(params);
	}
}
