/*
 * Shows a web page inside the app and adds native features around it: history buttons, a progress
 * bar, a reply bar for notices, and like, share and collect buttons for resources and news.
 * onCreate reads the intent extras, decides from the title extra and the URL's host check how to
 * rewrite and load the URL, and sets up the WebView clients. Those clients send special links to
 * native screens (video, audio, pictures, office files). Pages that pass the host check also get
 * the "bandroid" script bridge, which can start downloads and players. Play-log links start a
 * per-second study timer that writes to the local database, and onDestroy stops it. Share results
 * come back through EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.http.HttpBase;
import com.campus.myinfo.CollectionOperator;
import com.campus.myinfo.PraiseOperator;
import com.campus.myinfo.ShareOperator;
import com.campus.thread.AsyPro;
import com.campus.thread.ProInterface;
import com.campus.view.ShareDialog;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.IShareEvent;
import com.mx.torvazo.control.MainTabControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpDownloader;
import com.mx.torvazo.model.PlayLogModel;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.notify.NotifyReplyActivity;
import com.mx.torvazo.utils.NetwokUtils;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.view.MyMenuDialog;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.MyVideoPlayerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The single WebView. Every loadUrl, history step and bridge change goes through it.
	 */
	private WebView webView;
	private Button replyBtn;
	private EditText replyText;
	private ProgressBar reply_progressBar;
	private ImageView backImageView, frontImageView;
	private ImageView resource_reply;
	private ProgressBar progressbar;
	private String messageid;
	/**
	 * Comment count from the server. It stays "0" until getReplyCount answers and feeds the reply
	 * button label when the bottom bar moves down.
	 */
	private String reply_count = "0";
	private String sendid;
	private String jid;
	/**
	 * Passed on to NotifyReplyActivity. It is read only in the "详情" branch of onCreate.
	 */
	private boolean ISMYSELF = false;
	private LinearLayout replylLinearLayout;
	private String text, imageUrl, title;
	private String shareUrl;
	private String token;
	private String url;
	private RelativeLayout resource_praise_layout, resource_recommend_layout, resource_restore_layout;
	private ImageView resource_praise_imv, resource_recommend_imv, resource_restore_imv;
	private TextView resource_praise_text, resource_recommend_text, resource_restore_text;
	private String resId = "", userCode = "", userName = "", schoolId = "", bookcode = "", restitle = "", pic = "",
			resZhuJian = "";
	/**
	 * Collect state, with inverted meaning: "0" means the item is already collected and "1" means
	 * it is not. The collect button deletes when this is "0" and saves otherwise.
	 */
	private String ISRESTORE = "1";
	/**
	 * Holds only roster entries whose ROLE is "2", appended by getResCanShareList. A local list of
	 * the same name shadows this field inside that method.
	 */
	List<StudyRouster> listPubSubItem = new ArrayList<StudyRouster>();
	/**
	 * The URL as received, captured before onCreate appends terminal, userCode and other
	 * parameters, so dealPost posts to the unmodified address.
	 */
	private String postUrl = "";
	private String postParams = "";
	/**
	 * Result of Tools.isOurWeb on the intent URL. It gates the URL rewriting, the script bridge,
	 * the custom alert dialog and every filetype= link handler.
	 */
	private boolean isOur = false;

	private String fromFlag = "";

	private String newsid = "";
	private String dataJson = "";

	TextView loadingText;
	ProgressBar spinner;

	/**
	 * Callback for the news like request: success switches the like button to its liked look,
	 * failure shows a toast.
	 */
	private AsyEvent newsPraiseEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			setPraiseView(1);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {
			Toast.makeText(WebviewActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Receives the sharing SDK's result and reposts it as an IShareEvent on EventBus.
	 * onEventMainThread then handles it on the main thread, whatever thread the SDK called back
	 * on.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.error));
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.sucess));
		}

		@Override
		public void onCancel(Platform platform, int action) {
			EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.cancel));
		}
	};

	/**
	 * Callback for reporting a completed news share to the server. Only a toast is shown either
	 * way.
	 */
	private AsyEvent newsShareEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			Toast.makeText(WebviewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {
			Toast.makeText(WebviewActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Callback for removing a collection. On success the state becomes "1" (not collected) and
	 * result code 2 is set for the caller. On failure the state is put back to "0" and the
	 * collected look is shown.
	 */
	private AsyEvent deleteEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			ISRESTORE = "1";
			setNotRestoreView();
			Intent intent = new Intent();
			setResult(2, intent);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {
			ISRESTORE = "0";
			setRestoredView();
		}
	};
	/**
	 * The play log parsed from the last rmsPlayLog resource. MyTimerHandler updates it and
	 * onDestroy reads its playFrom, so it is only used after operatorRmsPlayLogClick has set it.
	 */
	private PlayLogModel mPlayLog;
	/**
	 * Non-null only after a play-log resource has loaded. onDestroy uses that to decide whether to
	 * flush the timer.
	 */
	private MyTimerHandler mTimerHandler;

	/**
	 * Callback for the news like status query. The object is expected to be an Integer (0 is not
	 * liked, anything else liked), and a failed cast is ignored.
	 */
	private AsyEvent newsPraiseStatusEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			try {
				int status = (Integer) object;
				setPraiseView(status);
			} catch (Exception e) {
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {

		}
	};

	/**
	 * Callback for the collect status query. The server status is inverted into ISRESTORE: status
	 * 1 gives "1 - 1" = "0", so the collected look is shown; status 0 gives "1", so the
	 * not-collected look is shown.
	 */
	private AsyEvent statusEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			try {
				int status = (Integer) object;
				ISRESTORE = (1 - status) + "";
				if (ISRESTORE.equals("0")) {
					setRestoredView();
				} else {
					setNotRestoreView();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {

		}
	};

	/**
	 * Callback for saving a collection: success marks the item collected ("0") and updates the
	 * button.
	 */
	private AsyEvent collectEvent = new AsyEvent() {

		@Override
		public void onSuccess(Object object) {
			ISRESTORE = "0";
			Toast.makeText(WebviewActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
			setRestoredView();
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object object) {
			Toast.makeText(WebviewActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which follows below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		EventBus.getDefault().register(this);
		try
		{
			setContentView(R.layout.campus_webview_activity);
			webView = (WebView) findViewById(R.id.webview);

			// titleString selects the loading branch further down. It is also compared with
			// equals, so a missing "title" extra throws and the outer catch skips the rest of the
			// setup.
			String titleString = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			try
			{
				fromFlag = getIntent().getStringExtra("FromFlag");
			} catch (Exception e)
			{
			}
			if ("News".equals(fromFlag))
			{
				newsid = getIntent().getStringExtra("newsid");
				dataJson = getIntent().getStringExtra("dataJson");
			}

			postUrl = url;
			try
			{
				postParams = getIntent().getStringExtra("params");
			} catch (Exception e)
			{
			}
			// Own pages get terminal=m first. That makes the URL always contain "?", so later
			// appends for own pages are joined with "&".
			isOur = Tools.isOurWeb(url);
			if (isOur)
			{
				if (this.url.contains("?")) {
					this.url += "&terminal=m";
				} else {
					this.url += "?terminal=m";
				}
			}
			jid = PreferencesUtils.getSharePreStr(this, "account_username");
			token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
			replylLinearLayout = (LinearLayout) findViewById(R.id.reply_layout);
			resource_praise_layout = (RelativeLayout) findViewById(R.id.resource_praise_layout);
			resource_praise_imv = (ImageView) findViewById(R.id.resource_praise_imv);
			resource_praise_text = (TextView) findViewById(R.id.resource_praise_text);
			resource_recommend_layout = (RelativeLayout) findViewById(R.id.resource_recommend_layout);
			resource_recommend_imv = (ImageView) findViewById(R.id.resource_recommend_imv);
			resource_recommend_text = (TextView) findViewById(R.id.resource_recommend_text);
			resource_restore_layout = (RelativeLayout) findViewById(R.id.resource_resotre_layout);
			resource_restore_imv = (ImageView) findViewById(R.id.resource_resotre_imv);
			resource_restore_text = (TextView) findViewById(R.id.resource_resotre_text);
			resource_reply = (ImageView) findViewById(R.id.resource_reply);
			resource_praise_layout.setOnClickListener(this);
			resource_recommend_layout.setOnClickListener(this);
			resource_restore_layout.setOnClickListener(this);
			resource_reply.setOnClickListener(this);
			if (isOur)
			{
				// Adds the user id under both spellings. Example: "p?a=1&terminal=m" becomes
				// "p?a=1&terminal=m&userCode=u1&usercode=u1". The second check only looks at the
				// lower-case name, so an existing "userCode=" still gets a "usercode=" added.
				if (!url.contains("userCode=") && !url.contains("usercode="))
				{
					if (url.contains("?")) {
						url = url + "&userCode=" + jid;
					} else {
						url = url + "?userCode=" + jid;
					}
				}
				if (!url.contains("usercode=")) {
					if (url.contains("?")) {
						url = url + "&usercode=" + jid;
					} else {
						url = url + "?usercode=" + jid;
					}
				}
			}

			if (isOur)
			{
				if (titleString.equals("详情"))
				{

					// Appending "&newtype=html" guarantees an "&" after boxmessage.id even when it
					// is the last parameter. Example: "...&boxmessage.id=42" gives messageid "42",
					// taken from after the 14-character key up to the next "&".
					String pageUrl = url + "&newtype=html";
					messageid = pageUrl.substring(pageUrl.indexOf("boxmessage.id=") + 14,
							pageUrl.indexOf("&", pageUrl.indexOf("boxmessage.id=")));
					if (pageUrl.contains("messagefrom=rms"))
					{
						// fromRes must run first because it fills userCode, userName and schoolId
						// from preferences. The name is URL-encoded twice, so a space becomes "+"
						// and then "%2B".
						fromRes();
						pageUrl += "&userCode=" + userCode + "&userName="
								+ URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8")
								+ "&schoolCode=" + schoolId;

					} else if (pageUrl.contains("messagefrom=portal"))
					{
						// Portal notices show the reply bar, and getReplyCount fetches the comment
						// count that labels the reply button.
						replylLinearLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.linearlayout_bottom).setVisibility(View.VISIBLE);
						getReplyCount();
					}
					pageUrl += "&readjid=" + jid;
					webView.loadUrl(pageUrl);
					ISMYSELF = getIntent().getBooleanExtra("ISMYSELF", false);

				} else if (titleString.equals("详 情"))
				{
					// The "详 情" title (with a space) is a separate branch from "详情". It adds the
					// reader id and the stored EncodeStr token as "code", and for news it also
					// sets up the news buttons through fromNews.
					if (url.contains("?"))
					{
						url += "&readjid=" + jid + "&code=" + token;
					} else
					{
						url += "?readjid=" + jid + "&code=" + token;
					}
					if ("News".equals(fromFlag))
					{
						fromNews();
						url += "&userCode=" + userCode + "&userName="
								+ URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8")
								+ "&schoolCode=" + schoolId;
					}
					webView.loadUrl(url);
				}
				else if (titleString.equals("活动")) {
					// The activity branch assumes the URL already has a query, which holds for own
					// pages because terminal=m was appended above.
					String pageUrl = url + "&loginUsercode=" + jid;
					webView.loadUrl(pageUrl);
				} else if (titleString.contains("资源浏览"))
				{
					// fromRes shows the resource bottom bar and loads the collect state before the
					// page is requested.
					fromRes();
					String pageUrl = url + "&newtype=html";
					if (pageUrl.contains("?"))
					{
						webView.loadUrl(pageUrl + "&phoneType=android");
					} else
					{
						webView.loadUrl(pageUrl + "?phoneType=android");
					}
				} else
				{
					if (url.contains("?"))
						webView.loadUrl(url + "&phoneType=android");
					else
						webView.loadUrl(url + "?phoneType=android");
				}
			} else
			{
				webView.loadUrl(url);
			}
			// Sends the optional "params" POST after the page load has been requested. The two run
			// independently.
			dealPost();

			replyText = (EditText) findViewById(R.id.reply_text);
			replyBtn = (Button) findViewById(R.id.reply_btn);
			reply_progressBar = (ProgressBar) findViewById(R.id.reply_progressbar);
			spinner = (ProgressBar) findViewById(R.id.loading1);
			loadingText = (TextView) findViewById(R.id.loadingText1);
			backImageView = (ImageView) findViewById(R.id.back);
			frontImageView = (ImageView) findViewById(R.id.front);
			findViewById(R.id.refresh).setOnClickListener(this);
			backImageView.setOnClickListener(this);
			frontImageView.setOnClickListener(this);
			findViewById(R.id.button_update).setOnClickListener(this);
			// Switches the reply button between two modes. When the bar's bottom edge moves down
			// and nothing is typed, it shows the comment count. When it moves up, it shows "回复".
			// The reply_btn click handler branches on that label.
			findViewById(R.id.linearlayout_bottom).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom)
				{
					if (bottom > oldBottom && replyText.getText().toString().length() <= 0)
					{
						replyBtn.setText(reply_count + "人评论");
					} else if (bottom < oldBottom)
					{
						replyBtn.setText("回复");
					}
				}
			});

			replyText.setOnClickListener(this);
			replyBtn.setOnClickListener(this);

			iniTitle(titleString);
			progressbar = (ProgressBar) findViewById(R.id.progress_bar);
			try
			{
				// The bridge is added only when the first URL passes the host check. Later
				// navigations call bridgeFor to add or remove it per page.
				if (isOur)
					webView.addJavascriptInterface(new BAndroid(), "bandroid");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.setInitialScale(100);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);// 设置可以支持缩放
			webView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// Any download the page starts is handed to the system as a VIEW intent for the URL
			// rather than fetched here.
			webView.setDownloadListener(new DownloadListener()
			{

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength)
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			webView.setWebViewClient(new WebViewClient()
			{

				// Cancelling the handler stops loading the page whenever the certificate check
				// fails; no prompt is shown.
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
				{
					// 证书错误时取消加载
					handler.cancel();
				}

				// Swaps the back and forward icons between their active and grey drawables to
				// match the history after each page finishes.
				@Override
				public void onPageFinished(WebView view, String url)
				{
					if (webView.canGoBack())
					{
						backImageView.setImageResource(R.drawable.webview_back_bg);
					}
					else if (!webView.canGoBack())
					{
						backImageView.setImageResource(R.drawable.andr_wv_icon2g);
					}
					if (webView.canGoForward())
					{
						frontImageView.setImageResource(R.drawable.webview_front_bg);
					}
					else if (!webView.canGoForward())
					{
						frontImageView.setImageResource(R.drawable.andr_wv_icon3g);
					}
					super.onPageFinished(view, url);// 在页面加载结束
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					// here the resouces did not load completely
					// Might be due to internet loss or long time
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					// Catches own-page mp4 links that start loading without passing through
					// shouldOverrideUrlLoading. The load is stopped and the video player opened
					// instead.
					if (url.contains("&filetype=mp4") && isOur)
					{
						view.stopLoading();
						intent2VideoPlayer(url);
					}
					super.onPageStarted(view, url, favicon);// 在页面开始加载
				}
				
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					// Every loaded resource whose URL carries rmsPlayLog replaces the current play
					// log and restarts the study timer.
					if (url.contains("rmsPlayLog") && isOur) {
						PlayLogModel mLog = parseRmsPlayLogClick(url);
						if (mLog != null) {
							mPlayLog = mLog;
							operatorRmsPlayLogClick();
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					try
					{
						// The checks run in order and the first match wins: tel links, own-page
						// filetype tokens, other non-http schemes, then ordinary web links. The
						// filetype tokens are only honoured for own pages.
						if (url.startsWith("tel:"))
						{
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
							WebviewActivity.this.startActivity(intent);
							return true; // 返回true表示已经处理了事件
						} else if (url.contains("filetype=mp4") && isOur)
						{
							intent2VideoPlayer(url);
							return true;
						} else if (url.contains("filetype=office") && isOur)
						{
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							return true;
						}
						else if (url.contains("filetype=mp3player") && isOur)
						{
							// The payload is the URL-decoded JSON after the last "=", with mp3idx
							// and an mp3list array. Each entry becomes "name,url,duration;", so
							// two tracks give "a,u1,30;b,u2,40;". ResourceAudio receives that
							// string with the start index under "paly_num".
							String data = url.substring(url.lastIndexOf("=") + 1);
							JSONObject json = new JSONObject(URLDecoder.decode(data));

							String index = PreferencesUtils.isNull(json, "mp3idx");
							JSONArray jsonArray = json.getJSONArray("mp3list");
							String path = "";
							for (int i = 0; i < jsonArray.length(); i++)
							{

								String name = PreferencesUtils.isNull(jsonArray.getJSONObject(i), "name");
								String mp3url = PreferencesUtils.isNull(jsonArray.getJSONObject(i), "mp3url");
								String mp3long = PreferencesUtils.isNull(jsonArray.getJSONObject(i), "duration");
								path += (name + "," + mp3url + "," + mp3long + ";");
							}
							try
							{
								Thread.sleep(500);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.setClass(WebviewActivity.this, ResourceAudio.class);
							// Integer.valueOf throws if mp3idx is empty, and the outer catch then
							// falls back to default handling.
							intent.putExtra("paly_num", Integer.valueOf(index));
							intent.putExtra("path", path);
							startActivity(intent);
							return true;
						} else if (url.contains("filetype=picplayer") && isOur)
						{

							// Same payload format as the mp3 case, with picidx and a piclist
							// array. Only each entry's url is kept, and the list and start index
							// go to ImagePagerActivity.
							String data = url.substring(url.lastIndexOf("=") + 1);
							JSONObject json = new JSONObject(URLDecoder.decode(data));

							List<String> list = new ArrayList<String>();
							String index = PreferencesUtils.isNull(json, "picidx");
							JSONArray jsonArray = json.getJSONArray("piclist");
							for (int i = 0; i < jsonArray.length(); i++)
							{
								PreferencesUtils.isNull(jsonArray.getJSONObject(i), "name");
								String picurl = PreferencesUtils.isNull(jsonArray.getJSONObject(i), "url");
								list.add(picurl);
							}
							try
							{
								Thread.sleep(500);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							Intent intent = new Intent(WebviewActivity.this, ImagePagerActivity.class);
							Bundle b = new Bundle();
							b.putStringArrayList("imgs", (ArrayList<String>) list);
							b.putInt("img_position", Integer.valueOf(index));
							intent.putExtras(b);
							startActivity(intent);
							return true;
						}
						else if (url.contains("filetype=open") && isOur)
						{
							// Opens the link in a new instance of this activity. Its title "预案资源"
							// matches no special branch, so that instance loads the URL with
							// phoneType=android added.
							Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
							intent.putExtra("title", "预案资源");
							intent.putExtra("url", url);
							startActivity(intent);
							return true;
						}
						else if (!url.startsWith("http:") && !url.startsWith("https:")) {
							// Schemes other than http and https are handed to the system. When no
							// app handles them the error is swallowed, and returning true still
							// stops the WebView from loading them.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								WebviewActivity.this.startActivity(intent);
							} catch (Exception e) {
							}
							return true;
						}
						else
						{
							// Returning true after loading the URL ourselves stops the WebView
							// from also loading the original. bridgeFor runs first so the bridge
							// matches the new page before it loads.
							bridgeFor(url);
							if (isOur)
							{
								if (url.contains("?"))
									webView.loadUrl(url + "&phoneType=android");
								else
									webView.loadUrl(url + "?phoneType=android");
							} else
							{
								webView.loadUrl(url);
							}
							return true;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						// If any handler above throws, for example on bad JSON, the bridge is
						// still set for the URL and the WebView's default handling decides.
						bridgeFor(url);
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

			});
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView webview, String url, String message, final JsResult result)
				{
					boolean goDeFault = true;
					// Pages that fail the host check get the WebView's standard alert.
					if (!isOur) {
						goDeFault = super.onJsAlert(webview, url, message, result);
					}
					else {

						// Own pages get a custom dialog instead. The JsResult is confirmed right
						// after the dialog is shown and true is returned, so the page script
						// carries on without waiting for the user to tap "确定".
						final View view = getLayoutInflater().inflate(R.layout.item_long_click, null);
						final Dialog dlg = new Dialog(WebviewActivity.this, R.style.alertdialog_theme);

						dlg.setContentView(view);
						dlg.setCancelable(true);
						dlg.setCanceledOnTouchOutside(true);

						TextView textViewTitle = (TextView) view.findViewById(R.id.title);
						TextView textView1 = (TextView) view.findViewById(R.id.textView1);
						TextView textView2 = (TextView) view.findViewById(R.id.textView2);

						textViewTitle.setText("对话框");
						textView1.setText(message);
						textView2.setText("确定");

						// 简单监听处理事件
						textView2.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						Window w = dlg.getWindow();
						android.view.WindowManager.LayoutParams lp = w.getAttributes();
						lp.width = android.app.ActionBar.LayoutParams.MATCH_PARENT;

						dlg.show();
						result.confirm();
					}
					return goDeFault;
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					try
					{
						// The bar is hidden at 100 and shown again as soon as a new load reports a
						// lower value.
						if (newProgress == 100)
						{
							progressbar.setVisibility(View.GONE);
						} else
						{
							if (progressbar.getVisibility() == View.GONE)
							{
								progressbar.setVisibility(View.VISIBLE);
							}
							progressbar.setProgress(newProgress);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					super.onProgressChanged(view, newProgress);
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 如果有postParams则将url地址内参数提交
	 */
	private void dealPost() {

		// postParams is a JSON object of field names to values. For the keys "phone" and
		// "password", the value is used as the form field name and the stored mobile number or
		// password is sent as its value. Example: {"phone":"m","x":"1"} posts m=<MOBILE_NUM> and
		// x=1.
		if (postParams != null) {

			try {

				// 解析每一组key,value
				Map<String, String> paramMap = Tools.getMapForJson(postParams);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				for (String key : paramMap.keySet()) {

					if ("phone".equals(key)) {

						nameValuePair.add(new BasicNameValuePair(paramMap.get(key), PreferencesUtils.getSharePreStr(
								this, "MOBILE_NUM")));
					} else if ("password".equals(key)) {

						nameValuePair.add(new BasicNameValuePair(paramMap.get(key), PreferencesUtils.getSharePreStr(
								this, "account_password")));

					} else {

						nameValuePair.add(new BasicNameValuePair(key, paramMap.get(key)));
					}
				}
				new HttpBase().HttpPost(postUrl, nameValuePair, WebviewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取当前url的学习记录, 如果是其他链接 则返回null
	 * 
	 * @param url
	 * @return
	 */
	public static PlayLogModel parseRmsPlayLogClick(String url) {
		try {
			// Looks for a query parameter named rmsPlayLog whose value is URL-encoded JSON with
			// playLogId, playRmsSid, playFrom and endTime. It returns null when there is no query,
			// no such parameter, or any parsing error.
			URL mUrl = new URL(url);
			String query = mUrl.getQuery();
			if (query != null) {
				List<NameValuePair> parse = URLEncodedUtils.parse(query);
				if (parse != null) {
					for (NameValuePair nameValuePair : parse) {
						if ("rmsPlayLog".equals(nameValuePair.getName())) {
							String objStr = URLDecoder.decode(nameValuePair.getValue(), "utf-8");
							JSONObject json = new JSONObject(objStr);
							String playLogId = PreferencesUtils.isNull(json, "playLogId");
							String playRmsSid = PreferencesUtils.isNull(json, "playRmsSid");
							String playFrom = PreferencesUtils.isNull(json, "playFrom");
							String endTime = PreferencesUtils.isNull(json, "endTime");
							if (endTime == "") {
								endTime = "0";
							}
							// A new log starts with run time "1", and endTime becomes its video
							// play time.
							PlayLogModel mPlayLog = new PlayLogModel();
							mPlayLog.setPlayLogId(playLogId);
							mPlayLog.setPlayRmsSid(playRmsSid);
							mPlayLog.setPlayFrom(playFrom);
							mPlayLog.setPlayRunTime("1");
							mPlayLog.setVideoPlayTime(endTime);
							return mPlayLog;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void operatorRmsPlayLogClick() {
		// Inserts the log row, then cancels the previous timer's pending tick so only one timer
		// loop runs. The new handler counts from zero, with its first tick one second later.
		DBManager.Instance(getApplicationContext()).getTbPlayLog().insertPlayLog(mPlayLog);
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(1);
		}
		mTimerHandler = new MyTimerHandler();
		mTimerHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private void intent2VideoPlayer(String url) {
		// Timer extras are added only when the URL carries a parseable rmsPlayLog, so plain videos
		// play without study tracking.
		PlayLogModel playLog = parseRmsPlayLogClick(url);
		Intent intent = new Intent(WebviewActivity.this, MyVideoPlayerActivity.class);
		intent.putExtra("videoUrl", url);
		if (playLog != null) {
			intent.putExtra("videoNeedTimer", true);
			intent.putExtra("videoPlayLog", playLog);
		}
		startActivity(intent);
	}

	private void fromNews()
	{
		String htmlUrl = url + "&newtype=html";
		// Loads the user's identity from preferences, shows the bottom bars, and starts three
		// asynchronous queries: collect state, share content and like state. resId is set to the
		// news id so that code shared with resources has an id.
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		userName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		schoolId = PreferencesUtils.getSharePreStr(this, "UNITCODE");
		resId = newsid;
		findViewById(R.id.resource_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.resource_resotre_layout).setVisibility(View.VISIBLE);
		getIsRestoreNew();
		getShareContent();
		getPraiseStatus();
	}

	@SuppressLint("NewApi")
	private void fromRes()
	{
		String htmlUrl = url + "&newtype=html";
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		userName = PreferencesUtils.getSharePreStr(this, "TRUENAME");
		schoolId = PreferencesUtils.getSharePreStr(this, "UNITCODE");
		resource_reply.setVisibility(View.VISIBLE);
		// Resource metadata comes from the intent extras. getExtras() is dereferenced directly, so
		// this path needs at least one extra.
		restitle = getIntent().getExtras().getString("restitle", "");
		pic = getIntent().getExtras().getString("pic", "");
		resId = getIntent().getExtras().getString("resid", "");
		dataJson = getIntent().getStringExtra("dataJson");
		findViewById(R.id.resource_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_bottom).setVisibility(View.VISIBLE);

		// Items opened from chat get no collect button, and their collect state is never queried.
		if ("Chat".equals(fromFlag))
		{
			findViewById(R.id.resource_resotre_layout).setVisibility(View.GONE);
		} else
		{
			findViewById(R.id.resource_resotre_layout).setVisibility(View.VISIBLE);
			getIsRestoreNew();
		}

		getShareContent();
	}

	private void getShareContent()
	{
		// The share dialog's title, text, link and image come from the dataJson extra. If it is
		// missing or fails to parse they stay null.
		if (dataJson != null && dataJson.length() != 0)
		{
			JSONObject object;
			try
			{
				object = new JSONObject(dataJson);
				title = PreferencesUtils.isNull(object, "title");
				text = PreferencesUtils.isNull(object, "content");
				shareUrl = PreferencesUtils.isNull(object, "url");
				imageUrl = PreferencesUtils.isNull(object, "pic_url");
			} catch (Exception e)
			{
			}
		}
	}

	@SuppressLint("NewApi")
	private void getResCanShareList()
	{
		List<StudyRouster> listPubSubItem = new ArrayList<StudyRouster>();
		// Loads the "psub" roster group and keeps entries with ROLE "2". If there are none, the
		// recommend button is dimmed to half opacity.
		DBManager.Instance(this).getRousterDb().queryRousterByGroupId("psub", listPubSubItem, 0);

		for (int i = 0; i < listPubSubItem.size(); i++)
		{
			if (listPubSubItem.get(i).getROLE().equals("2"))
			{
				this.listPubSubItem.add(listPubSubItem.get(i));
			}
		}

		if (this.listPubSubItem.size() == 0)
		{
			resource_recommend_imv.setAlpha((float) 0.5);
			resource_recommend_text.setAlpha((float) 0.5);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (newConfig.keyboard == 16)
		{

		}
		super.onConfigurationChanged(newConfig);
	}

	private void iniTitle(String strTile)
	{
		// "notitle" hides the title bar and zeroes the WebView's margins so the page fills the
		// space.
		if (strTile.equals("notitle"))
		{
			this.findViewById(R.id.tile_layout).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
			params.leftMargin = 0;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			params.topMargin = 0;

		} else
		{
			findViewById(R.id.left_back_layout).setOnClickListener(this);
			TextView tView = (TextView) findViewById(R.id.content_info);
			if (strTile.equals("活动"))
			{
				findViewById(R.id.search).setVisibility(View.VISIBLE);
				findViewById(R.id.search).setOnClickListener(this);
			}
			tView.setText(strTile);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Loading a blank page stops the current page before teardown.
			webView.loadUrl("about:blank");
			if (mTimerHandler != null) {
				// Stops the per-second tick and queues a final write (message 2). That write runs
				// on the handler after onDestroy returns and still uses mPlayLog. playFrom is then
				// passed to MainTabControl.sendTask2Service.
				mTimerHandler.removeMessages(1);
				mTimerHandler.sendEmptyMessage(2);
				
				MainTabControl.sendTask2Service(getApplicationContext(), mPlayLog.getPlayFrom());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back walks the page history first, and bridgeForStep runs before goBack so the
			// bridge matches the page about to show. Without history, it closes the activity only
			// when no AsyPro download is running. Otherwise it cancels the download and stays.
			if (webView != null && webView.canGoBack())
			{
				bridgeForStep(-1);
				webView.goBack();
			} else
			{
				if (asyPro == null || asyPro.getStatus() == AsyncTask.Status.FINISHED)
				{
					webView.loadUrl("about:blank");
					return super.onKeyDown(keyCode, event);
				} else
				{
					asyPro.cancel(true);
					stopDownLoad();
				}
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.left_back_layout:
		case R.id.content_info:
			// Closing blanks the page and cancels any AsyPro download before finish.
			webView.loadUrl("about:blank");
			if (asyPro != null)
			{
				asyPro.cancel(true);
				stopDownLoad();
			}
			finish();
			break;

		case R.id.back:

			if (webView.canGoBack())
			{
				bridgeForStep(-1);
				webView.goBack();
			}
			break;
		case R.id.front:

			if (webView.canGoForward())
			{
				bridgeForStep(1);
				webView.goForward();
			}
			break;
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.search:
			initPopuptWindow();
			break;
		case R.id.button_update:
			webView.reload();
			break;
		case R.id.reply_text:

			break;
		case R.id.reply_btn:
			String string = replyText.getText().toString().trim();
			// The label set by the layout listener decides the action. "回复" sends the typed
			// comment, and any other label opens the full comment list for this message.
			if (replyBtn.getText().equals("回复"))
			{

				if (string.length() > 0)
				{
					replayNotify();
				} else
				{
					Toast.makeText(this, "请输入评论!", Toast.LENGTH_SHORT).show();
				}
			} else
			{
				Intent intent = new Intent(this, NotifyReplyActivity.class);
				intent.putExtra("messageid", messageid);
				intent.putExtra("sendid", sendid);
				intent.putExtra("ISMYSELF", ISMYSELF);
				startActivity(intent);
			}
			break;
		case R.id.resource_reply:
			Intent intent = new Intent();
			intent.setClass(this, ResourceReply.class);
			intent.putExtra("resid", resId);
			startActivity(intent);
			break;
		case R.id.resource_praise_layout:
			// The "已赞" label doubles as the liked flag, so a second like is refused locally
			// without a request.
			if (resource_praise_text.getText().toString().trim().equals("已赞"))
			{
				Toast.makeText(this, "不能重复操作", Toast.LENGTH_SHORT).show();
			} else
			{
				if ("News".equals(fromFlag)) {
					new PraiseOperator(this, newsPraiseEvent).newsPraise(newsid);
				} else {
					resPraise("resZan");
				}
			}
			break;
		case R.id.resource_recommend_layout:
			// The share outcome does not come back here. listener posts an IShareEvent that
			// onEventMainThread picks up.
			ShareDialog dialog = new ShareDialog(this);
			dialog.setShareContent(title, text, shareUrl, imageUrl);
			dialog.setListener(listener);
			dialog.show();
			break;
		case R.id.resource_resotre_layout:
			// ISRESTORE "0" means collected, so tapping deletes. Otherwise it saves.
			if (ISRESTORE.equals("0"))
			{
				deletRestoreNew();
			} else
			{
				resRestoreNew();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread for every posted IShareEvent while the activity is
	 * registered. A successful share is reported to the server: news goes through ShareOperator
	 * with the platform label, resources through resPraise("resFen").
	 */
	public void onEventMainThread(IShareEvent event) {
		if (event != null) {
			if (event.getStatus() == IShareEvent.ShareStatus.error) {
				Toast.makeText(this, "分享出错", Toast.LENGTH_SHORT).show();
			} else if (event.getStatus() == IShareEvent.ShareStatus.sucess) {
				String shareWay = getShareWay(event.getPlatform());
				if ("News".equals(fromFlag)) {
					new ShareOperator(this, newsShareEvent).newsShare(shareUrl, shareWay, title);
				} else {
					resPraise("resFen");
				}
			} else if (event.getStatus() == IShareEvent.ShareStatus.cancel) {
				Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps the platform to the label sent with a news share. Unknown or null platforms fall back
	 * to "好友".
	 */
	private String getShareWay(Platform platform) {
		String shareWay = "好友";
		if (platform != null) {
			if (platform.getName().equals(QQ.NAME))
				shareWay = "QQ好友";
			else if (platform.getName().equals(Wechat.NAME))
				shareWay = "微信好友";
			else if (platform.getName().equals(WechatMoments.NAME))
				shareWay = "微信朋友圈";
		}
		return shareWay;
	}

	private void initPopuptWindow()
	{
		// Shows a full-screen search overlay. The search button rebuilds the query from the
		// intent's original URL, not the rewritten one, and adds loginUsercode and the URL-encoded
		// search text. Example: "a?x=1" with text "math" gives
		// "a?x=1&loginUsercode=u1&activityName=math".
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.resource_popupwindow, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		final EditText editText = (EditText) popupWindow.findViewById(R.id.search_edit);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		popupWindow.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String puttext = editText.getText().toString().trim();
				String url = getIntent().getStringExtra("url");
				url += (url.contains("?") ? "&" : "?") + "loginUsercode=" + jid + "&activityName="
						+ URLEncoder.encode(puttext);
				webView.loadUrl(url);
				mPopupWindow.dismiss();
			}
		});

		ColorDrawable dw = new ColorDrawable(0xb0000000); // 实例化一个ColorDrawable颜色为半透明
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop2);
		// The negative y offset of the title bar's height places the overlay over the title bar
		// instead of below it.
		mPopupWindow.showAsDropDown(findViewById(R.id.tile_layout), 0, -findViewById(R.id.tile_layout).getHeight());
		// Tapping the overlay's root view outside the search controls dismisses it.
		popupWindow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
			}
		});
	}

	private void deletRestoreNew()
	{
		// News and resources share one collection API, told apart by the type and id pair:
		// ("news", newsid) or ("resource", resId).
		String type = "resource";
		String id = resId;
		if ("News".equals(fromFlag)) {
			type = "news";
			id = newsid;
		}
		new CollectionOperator(this, deleteEvent).deleteCollect(type, id);
	}

	/**
	 * Older removal call keyed by resZhuJian, the collection key that getIsRestore stores from the
	 * server's "msg". The response nests a JSON string under "Success", and type "0" there means
	 * the removal worked.
	 */
	private void deletRestore()
	{
		((MyApplication) getApplication()).getNetInterFace().getDeletRestoreRes(token, resZhuJian,
				new HttpGetNetData.HttpGetInterFace()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onResult(String result)
					{
						try
						{
							if (result != null && result.length() > 0)
							{
								JSONObject json = new JSONObject(result);
								String succesString = PreferencesUtils.isNull(json, "Success");
								if (succesString != null && succesString.length() > 0)
								{
									JSONObject jsonObject = new JSONObject(succesString);
									String type = PreferencesUtils.isNull(jsonObject, "type");
									if (type.equals("0"))
									{
										ISRESTORE = "1";
										setNotRestoreView();
										Intent intent = new Intent();
										setResult(2, intent);
									} else
									{
										ISRESTORE = "0";
										setRestoredView();
									}
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Collected look: highlighted icon, orange text and the "取消收藏" label.
	 */
	private void setRestoredView()
	{
		resource_restore_imv.setImageDrawable(getResources().getDrawable(R.drawable.resource_restore_bg));
		resource_restore_text.setTextColor(Color.parseColor("#FFB642"));
		resource_restore_text.setText("取消收藏");
	}

	private void setNotRestoreView()
	{
		resource_restore_imv.setImageDrawable(getResources().getDrawable(R.drawable.resource_not_restore_bg));
		resource_restore_text.setTextColor(Color.parseColor("#999999"));
		resource_restore_text.setText("收藏");
	}

	private void getPraiseStatus() {
		new PraiseOperator(this, newsPraiseStatusEvent).getNewsPraiseStatus(newsid);
	}

	/**
	 * 0 shows the not-liked look. Any other value shows "已赞", which the like click handler also
	 * checks.
	 */
	private void setPraiseView(int status) {
		if (status == 0) {
			resource_praise_imv.setImageDrawable(getResources().getDrawable(R.drawable.resource_not_praise_bg));
			resource_praise_text.setTextColor(Color.parseColor("#999999"));
			resource_praise_text.setText("赞");
		} else {
			resource_praise_imv.setImageDrawable(getResources().getDrawable(R.drawable.resource_praise_bg));
			resource_praise_text.setTextColor(Color.parseColor("#FFB642"));
			resource_praise_text.setText("已赞");
		}
	}

	private void getIsRestoreNew() {
		String type = "resource";
		String id = resId;
		if ("News".equals(fromFlag)) {
			type = "news";
			id = newsid;
		}
		new CollectionOperator(this, statusEvent).getCollectStatus(type, id);
	}

	/**
	 * Older status query. The server's "type" goes straight into ISRESTORE, using the same "0"
	 * means collected convention, and "msg" is kept as resZhuJian for deletRestore.
	 */
	private void getIsRestore()
	{
		((MyApplication) getApplication()).getNetInterFace().getIsRestoreRes(token, resId, userCode,
				new HttpGetNetData.HttpGetInterFace()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onResult(String result)
					{
						try
						{
							if (result != null && result.length() > 0)
							{
								JSONObject json = new JSONObject(result);
								String succesString = PreferencesUtils.isNull(json, "Success");
								if (succesString != null && succesString.length() > 0)
								{
									JSONObject jsonObject2 = new JSONObject(succesString);
									ISRESTORE = PreferencesUtils.isNull(jsonObject2, "type");
									resZhuJian = PreferencesUtils.isNull(jsonObject2, "msg");
									if (ISRESTORE.equals("0"))
									{
										setRestoredView();
									} else
									{
										setNotRestoreView();
									}
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				});
	}

	private void resRestoreNew()
	{
		// The whole dataJson extra is sent as the item to collect. collectEvent updates the state.
		new CollectionOperator(this, collectEvent).saveCollect(dataJson);
	}

	/**
	 * Older collect call on the shared resource endpoint with service code "resCollection_add".
	 * Type "0" marks the item collected and stores "msg" as resZhuJian.
	 */
	private void resRestore()
	{
		((MyApplication) getApplication()).getNetInterFace().getResourceRestore("resCollection_add", token, resId,
				userCode, userName, schoolId,
				new HttpGetNetData.HttpGetInterFace()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onResult(String result)
					{
						try
						{
							if (result != null && result.length() > 0)
							{
								JSONObject json = new JSONObject(result);
								String succesString = PreferencesUtils.isNull(json, "Success");
								JSONObject jsonObject2 = new JSONObject(succesString);
								String type = PreferencesUtils.isNull(jsonObject2, "type");
								if (type != null && type.length() > 0)
								{
									if (type.equals("0"))
									{
										ISRESTORE = "0";
										resZhuJian = PreferencesUtils.isNull(jsonObject2, "msg");
										Toast.makeText(WebviewActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
										setRestoredView();
									} else
									{
										Toast.makeText(WebviewActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (Exception e)
						{
						}
					}

				});
	}

	/**
	 * One endpoint serves several actions chosen by serviceCode. Type "0" with "resZan" turns the
	 * like button on, type "0" with "resFen" confirms a share, and anything else shows a failure
	 * toast. Parse errors are ignored.
	 */
	private void resPraise(final String serviceCode)
	{
		((MyApplication) getApplication()).getNetInterFace().getResourceRestore(serviceCode, token, resId, userCode,
				userName, schoolId,
				new HttpGetNetData.HttpGetInterFace()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onResult(String result)
					{
						try
						{
							if (result != null && result.length() > 0)
							{
								JSONObject json = new JSONObject(result);
								String succesString = PreferencesUtils.isNull(json, "Success");
								JSONObject jsonObject2 = new JSONObject(succesString);
								String type = PreferencesUtils.isNull(jsonObject2, "type");
								if (type != null && type.length() > 0)
								{
									if (type.equals("0") && "resZan".equals(serviceCode))
									{
										resource_praise_imv
												.setImageDrawable(getResources().getDrawable(R.drawable.resource_praise_bg));
										resource_praise_text.setTextColor(Color.parseColor("#FFB642"));
										resource_praise_text.setText("已赞");
									} else
									{
										if (type.equals("0") && "resFen".equals(serviceCode)) {
											Toast.makeText(WebviewActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(WebviewActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						} catch (Exception e)
						{
						}
					}

				});
	}

	/**
	 * Fetches the notice's sender id, which replayNotify needs, and its comment count. Counts
	 * above 99 are shown as the bare number and smaller ones with the "人评论" suffix, so 120 shows
	 * "120" and 7 shows "7人评论".
	 */
	private void getReplyCount()
	{
		((MyApplication) getApplication()).getNetInterFace().getNotifyReplayCount(
				"http://app.example/web/smsphoneshowbackcount.action", messageid, jid, token,
				new HttpGetNetData.HttpGetInterFace()
				{

					@Override
					public void onStart() {

					}

					@Override
					public void onResult(String result) {
						try {
							if (result != null && result.length() > 0) {
								JSONObject jsonObject = new JSONObject(result);
								sendid = PreferencesUtils.isNull(jsonObject, "smsback.sendid");
								reply_count = PreferencesUtils.isNull(jsonObject, "count");
								if (reply_count != null && reply_count.length() > 0 && !reply_count.equals("null")) {
									if (Integer.valueOf(reply_count) > 99) {
										replyBtn.setText(reply_count);
									} else {
										replyBtn.setText(reply_count + "人评论");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * The spinner replaces the button while the request runs. On a "true" type the input is
	 * cleared, so the layout listener can show the count label again.
	 */
	public void replayNotify() {
		String content = replyText.getText().toString().trim();

		((MyApplication) getApplication()).getNetInterFace().getNotifyReplay(
				"http://app.example/web/smsback.action", this.messageid, sendid, this.jid, content, token,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						reply_progressBar.setVisibility(View.VISIBLE);
						replyBtn.setVisibility(View.GONE);
					}

					@Override
					public void onResult(String result) {
						reply_progressBar.setVisibility(View.GONE);
						replyBtn.setVisibility(View.VISIBLE);
						if (result != null) {
							try {
								if (result.length() > 0) {
									JSONObject json = new JSONObject(result);
									String succes = PreferencesUtils.isNull(json, "type");
									if (succes.equals("true")) {
										Toast.makeText(WebviewActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
										replyText.setText("");
									} else
										Toast.makeText(WebviewActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * The latest AsyPro download task. It stays null until processFile runs, and the back key and
	 * close button check it to cancel a running download.
	 */
	AsyPro asyPro;

	/**
	 * Returns HttpDownloader's result code, where DownFile.downNow treats 0 as success. Any
	 * exception is turned into -1.
	 */
	private int downFile(String downLoadurl, String path, String fileName)
	{
		int success = 0;
		try
		{
			success = downloader.downFile(downLoadurl, path, fileName);
		} catch (Exception e)
		{
			e.printStackTrace();
			success = -1;
		}
		return success;
	}

	private void stopDownLoad()
	{
		// Message 0 hides the spinner and percentage, as the other download endings do.
		downloader.stopDownLoad();
		mUIHandler.sendEmptyMessage(0);
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the folder. Example: with
	 * folder /sd/PICCDJ/file, the name "../x" resolves to /sd/PICCDJ/x and is rejected, and a
	 * sibling /sd/PICCDJ/file2 does not match the prefix "/sd/PICCDJ/file/". An IOException also
	 * counts as outside.
	 */
	private boolean isInsideFolder(File folder, File target)
	{
		try
		{
			String folderPath = folder.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}

	private void mkdirs(String filePathString)
	{

		File file = new File(filePathString);
		if (!file.exists())
		{
			file.mkdirs();
		}

	}

	/**
	 * Alternative download through FinalHttp into the same folder. The file name is checked
	 * against the folder and any existing file is deleted first. It always returns 1, and the
	 * outcome is reported only through the callbacks and mUIHandler.
	 */
	public int DownFile(String urlString, String fileName)
	{
		try
		{
			String mFilePatth = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PICCDJ" + "/file";
			File file = new File(mFilePatth); // 注意文件夹的权限
			if (!file.exists())
			{
				file.mkdir();
			}
			File ApkFile = new File(mFilePatth, fileName);
			if (!isInsideFolder(file, ApkFile))
			{
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
			if (ApkFile.exists())
			{
				ApkFile.delete();
			}
			FinalHttp fh = new FinalHttp();
			fh.download(urlString,
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/PICCDJ/file/" + fileName,
					new AjaxCallBack<File>()
					{

						@Override
						public void onLoading(long count, long current)
						{
							super.onLoading(count, current);

							// Percentage of bytes received. 512 of 2048 gives 25, which message 1
							// shows as "25%".
							int progress = (int) (((float) current / count) * 100);

							Bundle bundle = new Bundle();
							bundle.putSerializable("progress", progress);
							Message msg = new Message();
							msg.setData(bundle);
							msg.what = 1;
							if (mUIHandler != null)
								mUIHandler.sendMessage(msg);
						}

						@Override
						public void onStart() {
							mUIHandler.sendEmptyMessage(2);
							super.onStart();
						}

						/**
						 * 当失败的时候调用
						 */
						@Override
						public void onFailure(Throwable t, String strMsg)
						{
							Toast.makeText(WebviewActivity.this, "文件下载失败，请重新下载！", Toast.LENGTH_SHORT).show();
							mUIHandler.sendEmptyMessage(0);
							super.onFailure(t, strMsg);
						}

						@Override
						public void onSuccess(File t)
						{
							// Opens the finished file through a URI from DownFileProvider, with
							// read permission granted to the receiving app. A new task flag is
							// added.
							Uri uri = DownFileProvider.getUri(new File(mFilePatth + "/" + fileName));
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addCategory(Intent.CATEGORY_DEFAULT);

							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(uri, "application/*");
							startActivity(intent);

							mUIHandler.sendEmptyMessage(0);
							super.onSuccess(t);
						}

					});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Drives the download overlay: 2 shows the spinner at "0%", 1 updates the percentage from the
	 * "progress" value, and 0 hides both. The same handler is passed to HttpDownloader.
	 */
	private Handler mUIHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				int progress = bundle.getInt("progress");
				loadingText.setText(progress + "%");
				break;
			case 0:
				spinner.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				break;
			case 2:
				spinner.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText("0%");
				break;
			}
		}
	};

	/**
	 * Declared after mUIHandler so that handler is already built when the downloader is
	 * constructed with it.
	 */
	HttpDownloader downloader = new HttpDownloader(mUIHandler);

	/** The page script bridge is only for the app's own pages: set before the WebView loads pageUrl. */
	private void bridgeFor(String pageUrl)
	{
		// addJavascriptInterface takes effect on the next page load, which is why callers run this
		// before loadUrl, goBack or goForward. Pages that fail the host check lose the bridge.
		if (Tools.isOurWeb(pageUrl))
			webView.addJavascriptInterface(new BAndroid(), "bandroid");
		else
			webView.removeJavascriptInterface("bandroid");
	}

	/** bridgeFor the history entry that goBack (-1) or goForward (1) loads. */
	private void bridgeForStep(int step)
	{
		// Looks up the entry one step back or forward in a copy of the history, so the bridge is
		// set for the page the step will show.
		WebBackForwardList history = webView.copyBackForwardList();
		WebHistoryItem item = history.getItemAtIndex(history.getCurrentIndex() + step);
		bridgeFor(item == null ? null : item.getUrl());
	}

	/**
	 * Methods exposed to page script as window.bandroid. WebView calls them off the main thread,
	 * so UI work is posted to the main thread where needed.
	 */
	class BAndroid
	{
		@JavascriptInterface
		public void showImgs(String path, String position)
		{
			Intent intent = new Intent(WebviewActivity.this, ImagePagerActivity.class);
			Bundle b = new Bundle();
			List<String> list = new ArrayList<String>();
			// path is "name,url;name,url". Only the url of each pair is kept. Example: "a,u1;b,u2"
			// with position "1" opens the pager at u2.
			String[] nameVaList = path.split(";");
			for (int i = 0; i < nameVaList.length; i++)
			{
				list.add(nameVaList[i].split(",")[1]);
			}
			b.putStringArrayList("imgs", (ArrayList<String>) list);
			b.putInt("img_position", Integer.valueOf(position));
			intent.putExtras(b);
			startActivity(intent);
		}

		@JavascriptInterface
		public void playView(final String path)
		{
			runOnUiThread(new Runnable() { public void run() {
			// 需要在此判断网络状态,如果为移动网络,弹出提示框
			if (NetwokUtils.checkNet(WebviewActivity.this) == -1) {
				PreferencesUtils.showMsg(WebviewActivity.this, "请检查您的网络状态");
			} else if (NetwokUtils.checkNet(WebviewActivity.this) == 1) {
				String[] names = { "温馨提示", "您正在使用非 WIFI 网络\n播放将产生流量费用", "取消播放", "继续播放" };
				final MyMenuDialog dialog = new MyMenuDialog(WebviewActivity.this, names, true);
				final String urlStr = path;
				dialog.setOnClickListener2LastTwoItems(new MyMenuDialog.OnClickListener2LastTwoItem() {

					@Override
					public void onClickListener2SecondLastItem() {
						dialog.dismiss();
					}

					@Override
					public void onClickListener2LastItem() {
						dialog.dismiss();
						intent2VideoPlayer(urlStr);
					}
				});
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else {
				intent2VideoPlayer(path);
			}
			}});
		}

		@JavascriptInterface
		public void processFile(String downUrl, String fileName)
		{
			try
			{
				// The DownFile constructor rejects names that leave the download folder. That
				// exception and any other are swallowed, so the page gets no error.
				new DownFile(downUrl, fileName).downNow();
			} catch (Exception e)
			{

			}
		}

		@JavascriptInterface
		public void playAudio(String path, String position)
		{
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.setClass(WebviewActivity.this, ResourceAudio.class);
			// path is passed on unchanged, in the same "name,url,duration;" format the mp3player
			// link builds, and position is the start index.
			intent.putExtra("paly_num", Integer.valueOf(position));
			intent.putExtra("path", path);
			startActivity(intent);
		}

		@JavascriptInterface
		public void close()
		{
			finish();
		}
	}

	/**
	 * One download into external storage under PICCDJ/file. The constructor creates the folder,
	 * cleans and checks the name, and downNow runs the transfer on an AsyPro task that reports
	 * through mUIHandler.
	 */
	public class DownFile
	{
		private String mDownUrl;
		private String mFilePatth;
		private String mFileName;

		public DownFile(String downURl, String fileName)
		{
			this.mDownUrl = downURl;
			this.mFilePatth = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PICCDJ" + "/file";
			mkdirs(mFilePatth);
			// Spaces and colons are stripped before the folder check, so "my file:1.pdf" becomes
			// "myfile1.pdf".
			this.mFileName = fileName.replaceAll(" ", "").replaceAll(":", "");// 去掉空格和：
			if (!isInsideFolder(new File(mFilePatth), new File(mFilePatth, mFileName)))
			{
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
		}

		public void downNow()
		{
			// Replaces asyPro so the back key and close button cancel this download. onProc shows
			// the overlay, onProcing maps code 0 to "success", and onPost opens the file or shows
			// a toast before hiding the overlay.
			asyPro = new AsyPro();
			asyPro.setProcInterface(new ProInterface()
			{
				@Override
				public String onProcing(Object arg0)
				{
					int downresult = downFile(mDownUrl, mFilePatth, mFileName);
					if (downresult == 0)
					{
						return "success";
					} else
					{
						return "false";
					}
				}

				@Override
				public void onProc()
				{
					// 显示loadingdialog,和 加载数据
					mUIHandler.sendEmptyMessage(2);
				}

				@Override
				public void onPost(String result)
				{
					if (result.equals("success"))
					{
						Uri uri = DownFileProvider.getUri(new File(mFilePatth + "/" + mFileName));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, "application/*");
						startActivity(intent);
					} else
					{
						Toast.makeText(WebviewActivity.this, "文件下载失败，请重新下载！", Toast.LENGTH_SHORT).show();
					}
					mUIHandler.sendEmptyMessage(0);
				}
			});
			asyPro.execute("");
		}

	}
	/**
	 * 统计学习时间的计时器标
	 */
	private class MyTimerHandler extends Handler {
		private int mResStudyTime = 0;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mResStudyTime += 1;
				if (mResStudyTime % 5 == 0) {
					mPlayLog.setPlayRunTime(String.valueOf(mResStudyTime));
					DBManager.Instance(getApplicationContext()).getTbPlayLog()
							.updatePlayLogByLogId(mPlayLog);
				}
				sendEmptyMessageDelayed(1, 1000);
				break;
			case 2:
				mPlayLog.setPlayRunTime(String.valueOf(mResStudyTime));
				DBManager.Instance(getApplicationContext()).getTbPlayLog()
				.updatePlayLogByLogId(mPlayLog);
				break;
			}
		}
	}
}
