/*
 * Builds a share sheet anchored to the bottom of the screen. It sends the content stored by
 * setShareContent to WeChat, WeChat Moments or QQ through ShareSDK, or passes it to
 * SelectFriendActivity. The constructor initialises ShareSDK and builds the dialog once, and
 * callers set content and an optional PlatformActionListener before show(). A button click
 * dismisses the sheet and dispatches on the view id. The platform methods then fill ShareParams
 * from the stored fields, run the URL through dealUrl, and stop with a toast if the client is not
 * valid.
 */
package com.campus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.campus.activity.SelectFriendActivity;
import com.mx.dj.bagui.R;

/**
 * 分享
 * @name ShareDialog
 */
public class ShareDialog {

	private Context context;// 上下文
	private Dialog dialog;// 弹出框
	private String title = "";// 标题
	private String text = "";// 正文
	private String url = "";// 路径
	private String imageUrl = "";// 图片地址
	private PlatformActionListener listener;// 授权监听

	public ShareDialog(Context ctx) {
		ShareSDK.initSDK(ctx);
		this.context = ctx;
		initView();
	}

	// 初始化
	private void initView() {
		dialog = new Dialog(context, R.style.alertdialog_theme);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 放于底部
		window.setContentView(R.layout.dialog_shared);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Each button gets a quarter of the screen width so four fit in one row; for example, 1080
		// px gives 270 px per button. Hidden (GONE) buttons are not replaced, so the row ends up
		// narrower.
		int width = context.getResources().getDisplayMetrics().widthPixels / 4;
		Button shared_wechat = (Button) window.findViewById(R.id.shared_wechat);
		Button shared_wechatmoments = (Button) window.findViewById(R.id.shared_wechatmoments);
		Button shared_qq = (Button) window.findViewById(R.id.shared_qq);
		Button shared_friend = (Button) window.findViewById(R.id.shared_friend);
		Button cancel = (Button) window.findViewById(R.id.shared_cancel);

		setBtnWidth(shared_wechat, width);
		setBtnWidth(shared_wechatmoments, width);
		setBtnWidth(shared_qq, width);
		setBtnWidth(shared_friend,width);

		shared_wechat.setOnClickListener(new SharedListener());
		shared_wechatmoments.setOnClickListener(new SharedListener());
		shared_qq.setOnClickListener(new SharedListener());
		shared_friend.setOnClickListener(new SharedListener());
		// Client validity is checked only here, so a client installed later gets no button until a
		// new ShareDialog is built.
		if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid())// 判断微信启动状态
		{
			shared_wechat.setVisibility(View.GONE);
		}
		if (!ShareSDK.getPlatform(WechatMoments.NAME).isClientValid())
		{
			shared_wechatmoments.setVisibility(View.GONE);
		}
		if (!ShareSDK.getPlatform(QQ.NAME).isClientValid())
		{
			shared_qq.setVisibility(View.GONE);
		}


		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
	}

	// 设置分享的内容
	public void setShareContent(String title, String text, String url,
			String imageUrl) {
		this.title = title;
		this.text = text;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	// 分享的监听
	public void setListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	// 显示
	public void show() {
		if (null != dialog)
			dialog.show();
	}

	// 调用微信相关API分享
	// type 0好友 1朋友圈
	@SuppressWarnings("deprecation")
	private void weixin(int type) {
		Platform.ShareParams WeChatclient = new Platform.ShareParams();
		WeChatclient.setTitle(title);
		WeChatclient.setText(text);
		WeChatclient.setImageUrl(imageUrl);
		WeChatclient.setUrl(dealUrl());
		WeChatclient.setShareType(Platform.SHARE_WEBPAGE);

		Platform weChatFriend;
		if (type == 0) {
			weChatFriend = ShareSDK.getPlatform(Wechat.NAME);
		} else {
			weChatFriend = ShareSDK.getPlatform(WechatMoments.NAME);
		}

		// Validity is checked again at share time and the method returns before share() when the
		// client is unavailable.
		if (!weChatFriend.isClientValid()) {
			Toast.makeText(context, "目前您的微信版本过低或未安装微信，需要安装或者升级微信才能使用",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// When no listener has been set, nothing is attached to the platform here.
		if (null != listener) {
			weChatFriend.setPlatformActionListener(listener);
		}
		// 执行图文分享
		weChatFriend.share(WeChatclient);
	}

	// 调用QQ空间相关API分享
	@SuppressWarnings("deprecation")
	private void qzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(dealUrl()); // 标题的超链接
		sp.setText(text);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		if (null != listener) {
			qzone.setPlatformActionListener(listener);
		}
		if (!qzone.isClientValid()) {
			Toast.makeText(context, "目前您的QQ版本过低或未安装微信，需要安装或者升级QQ才能使用",
					Toast.LENGTH_SHORT).show();
			return;
		}
		qzone.share(sp);
	}

	// 调用QQ相关API分享
	@SuppressWarnings("deprecation")
	private void qq() {
		Platform.ShareParams qq = new Platform.ShareParams();
		qq.setTitle(title);
		qq.setTitleUrl(dealUrl());
		qq.setText(text);
		qq.setImageUrl(imageUrl);
		Platform qqq = ShareSDK.getPlatform(QQ.NAME);
		if (null != listener) {
			qqq.setPlatformActionListener(listener);
		}
		if (!qqq.isClientValid()) {
			Toast.makeText(context, "目前您的QQ版本过低或未安装微信，需要安装或者升级QQ才能使用",
					Toast.LENGTH_SHORT).show();
			return;
		}

		qqq.share(qq);
	}

	// 处理url，添加分享来源参数
	private String dealUrl() {
		String rUrl = "";
		if (null != url && !"".equals(url)) {
			if (url.contains("shareurltype=1")) {// 已添加有分享来源
				rUrl = url;
			} else {// 未添加分享来源
				if (url.contains("?")) {
					rUrl = url + "&shareurltype=1";
				} else {
					rUrl = url + "?shareurltype=1";
				}
			}
		} else {
			rUrl = "";
		}
		return rUrl;
	}

	// 设置按钮的宽度
	private void setBtnWidth(Button btn, int width) {
		ViewGroup.LayoutParams params = btn.getLayoutParams();
		params.width = width;
		btn.setLayoutParams(params);
	}

	// 监听
	private class SharedListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The sheet is dismissed before dispatch, so it closes even if the share stops early
			// with a toast.
			dialog.dismiss();
			switch (arg0.getId()) {
				case R.id.shared_wechat:
					weixin(0);
					break;
				case R.id.shared_wechatmoments:
					weixin(1);
					break;
				case R.id.shared_qq:
					qq();
					break;
				case R.id.shared_friend:{
					// The in-app friend path passes the raw url without dealUrl, and it sends only
					// the title, not the text or image.
					Intent intent = new Intent(context,SelectFriendActivity.class);
					intent.putExtra("title",title);
					intent.putExtra("url",url);
					context.startActivity(intent);
					break;
				}
			default:

				break;
			}

		}

	}

}
