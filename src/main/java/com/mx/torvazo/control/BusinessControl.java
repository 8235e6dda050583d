/*
 * Turns a configured menu entry (a BusinessItem) into a screen launch. intent2Business compares
 * the entry's module_type against fixed strings and hands off to one helper per type. Most helpers
 * build an explicit Intent, copy module_name into a "title" extra and start it with the caller's
 * Context. module_data is read per type: as a raw URL, phone number or video path, or as JSON text
 * with named fields. Types that need the user's phone number first try a shared preference and
 * then fall back to the profile from KernerHouse.
 */
package com.mx.torvazo.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.mailbox.MailListActivity;
import com.campus.myinfo.MyCollectionActivity;
import com.campus.orgmap.OrgMapActivity;
import com.campus.orgmap.OrgMembersActivity;
import com.campus.publish.PublishListActivity;
import com.mx.torvazo.clazzcircle.activity.ClazzAlbumActivity;
import com.mx.torvazo.clazzcircle.activity.ClazzCircleActivity;
import com.mx.torvazo.group.ClusterActivity;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.live.PLVideoViewActivity;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.news.News;
import com.mx.torvazo.serversubscription.NongYeResource;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;
import com.mx.torvazo.studyforum.StudyForumListActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.vote.VotesActivity;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.activity.ChildMenuActivity;
import com.mx.dj.bagui.activity.ContactPubsubActivity;
import com.mx.dj.bagui.activity.ExpertListActivity;
import com.mx.dj.bagui.activity.MyQuestionListActivity;
import com.party.building.mylibrary.activity.AddFriendsActivity;
import com.party.building.mylibrary.activity.SendNoticeActivity;
import com.party.building.mylibrary.activity.qryBalanceActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessControl {
	/**
	 * The checks are exact and case-sensitive, run in order, and the first match wins; "group" and
	 * "group3" never collide because equals needs the whole string. module_type must be non-null,
	 * since a NullPointerException from equals is not caught here; only JSONException from parsing
	 * module_data is caught. In that case the stack trace is printed and no screen opens.
	 */
	public static void intent2Business(BusinessItem businessItem,
			Context context) {
		try {
			if (businessItem.module_type.equals("zwdh")) {// 政务电话号薄
				intent2ZWDH(context);
			} else if (businessItem.module_type.equals("zwdx")) {// 政务短信
				intent2ZWDX(context);
			} else if (businessItem.module_type.equals("ylcx")) {// 余量查询
				intent2YLCX(context);
			} else if (businessItem.module_type.equals("news")) {// 新闻
				// For "news", "resource" and "post", module_data must be JSON object text;
				// anything else throws JSONException and ends the dispatch before any activity
				// starts.
				JSONObject jo = new JSONObject(businessItem.module_data);
				String texttype = PreferencesUtils.isNull(jo, "texttype");
				startNEWS(texttype, businessItem.module_name,context);
			} else if (businessItem.module_type.equals("resource")) {// 培训
				JSONObject kjpxjo = new JSONObject(businessItem.module_data);
				String bookcode = PreferencesUtils.isNull(kjpxjo, "bookcode");
				String ksid = PreferencesUtils.isNull(kjpxjo, "ksid");
				startKJPX(bookcode, ksid, businessItem.module_name, context);
			} else if (businessItem.module_type.equals("url")) {// 网页
				// For "url", module_data is the address itself and is not parsed, unlike "post",
				// which reads "url" and "data" fields out of JSON.
				startBDNW(businessItem.module_name, businessItem.module_data, context);
			} else if (businessItem.module_type.equals("post")) {
				JSONObject urljo = new JSONObject(businessItem.module_data);
				String url = PreferencesUtils.isNull(urljo, "url");
				// The "data" field is passed on unchanged as the params extra; the empty-address
				// check happens in startWebPost.
				String params = PreferencesUtils.isNull(urljo, "data");
				startWebPost(businessItem.module_name, url, params, context);
			} else if (businessItem.module_type.equals("phone")) {// 拨打电话
				// module_data is taken directly as the number to show; startDH opens a bottom
				// sheet rather than calling at once.
				startDH(businessItem.module_data, context);
			} else if (businessItem.module_type.equals("nongyezhuanjia")) {// 专家问答
				startNongyeZhuanJia(businessItem.module_name, context);
			} else if (businessItem.module_type.equals("dingyue")) {// 政务订阅
				Intent intent = new Intent();
				intent.setClass(context, ServerSubscriptionActivity.class);
				// Fixed "type" value "0" for this subscription list; module_data is not used.
				intent.putExtra("type", "0");
				intent.putExtra("title", businessItem.module_name);
				context.startActivity(intent);
			} else if (businessItem.module_type.equals("nongjidingyue")) {// 农机订阅
				startAgriculture(businessItem, context);
			} else if (businessItem.module_type.equals("question")) {// 意见问答
				startQuestioner(businessItem.module_name, context);
			} else if (businessItem.module_type.equals("group")) {// 有子菜单
				intent2ChildMenu(businessItem, context, 0);
			} else if (businessItem.module_type.equals("fuwuhao")) {// 已订阅服务号
				intent2FWH(businessItem.module_name, context);
			} else if (businessItem.module_type.equals("qunzu")) {// 已订阅群组
				intent2QZ(businessItem.module_name, context);
			} else if (businessItem.module_type.equals("danweiquan")) {// 单位圈
				intent2BJQ(businessItem.module_name, context);
			} else if (businessItem.module_type.equals("discuss")) {// 讨论区
				startStudyForum(businessItem, context);
			} else if (businessItem.module_type.equals("toupiao")) {// 在线投票
				startVote(businessItem, context);
			} else if (businessItem.module_type.equals("zuzhitu")) {// 组织图
				startOrgMap(businessItem, context);
			} else if (businessItem.module_type.equals("mpublish")) {// 信息发布
				startPublish(businessItem, context);
			} else if (businessItem.module_type.equals("mailbox")) {// 信箱
				// "mailbox" and "mailbox_back" open the same list and differ only in the from
				// extra, 0 versus 1.
				startMail(businessItem, context, 0);
			} else if (businessItem.module_type.equals("mailbox_back")) {// 信箱
				startMail(businessItem, context, 1);
			} else if (businessItem.module_type.equals("zuzhichengyuan")) {// 组织成员
				startOrgMember(businessItem, context);
			} else if (businessItem.module_type.equals("send_sms")) {// 发送短信
				sendSMS(businessItem, context);
			} else if (businessItem.module_type.equals("zhibo")) {// 直播
				startLive(businessItem, context);
			}  else if (businessItem.module_type.equals("gerenxiangce")) {// 个人相册
				Intent it =new Intent(context, ClazzAlbumActivity.class);
				context.startActivity(it);
			}  else if (businessItem.module_type.equals("person_favorite")) {// 我的收藏
				Intent it =new Intent(context, MyCollectionActivity.class);
				it.putExtra("title", businessItem.module_name);
				context.startActivity(it);
			}  else if (businessItem.module_type.equals("person_integral_query")
					||businessItem.module_type.equals("person_integral_ranking")) {// 个人积分
				// Both integral types open the same web view, with module_data used directly as
				// the URL.
				Intent it =new Intent(context, WebviewActivity.class);
				it.putExtra("title", businessItem.module_name);
				it.putExtra("url", businessItem.module_data);
				context.startActivity(it);
			}  else if (businessItem.module_type.equals("person_mailbox")) {// 我的信箱
				try {
					// Builds the same Intent that startMail(businessItem, context, 0) would build.
					Intent intent = new Intent();
					intent.setClass(context, MailListActivity.class);
					intent.putExtra("title", businessItem.module_name);
					intent.putExtra("from", 0);
					String type = "";
					try {
						// If this parse fails, the inner catch keeps type as "" and the list still
						// opens.
						JSONObject j = new JSONObject(businessItem.module_data);
						type = PreferencesUtils.isNull(j, "type");
					} catch (Exception e) {
					}
					intent.putExtra("type", type);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  else if (businessItem.module_type.equals("app_call")) {// 调用其它APK程序
				intent2OtherAPK(businessItem, context);
			}else if (businessItem.module_type.equals("group1")) {// 有子菜单
				// group1 to group4 pass their digit as grouptype; plain "group" passes 0.
				intent2ChildMenu(businessItem, context, 1);
			}else if (businessItem.module_type.equals("group2")) {// 有子菜单
				intent2ChildMenu(businessItem, context, 2);
			}else if (businessItem.module_type.equals("group3")) {// 有子菜单
				intent2ChildMenu(businessItem, context, 3);
			}else if (businessItem.module_type.equals("group4")) {// 有子菜单
				intent2ChildMenu(businessItem, context, 4);
			}
			else {
				// Any unmatched type, including an empty string, only shows a short toast.
				Toast.makeText(context, "正在开发...", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resolves the number in this order: the MOBILE_NUM preference, then the profile phone. If
	 * both are null or empty, it shows a toast and returns without starting anything. Example:
	 * with the preference empty and a profile phone set, the profile phone is sent as the
	 * PhoneNumber extra.
	 */
	public static void intent2YLCX(Context context) {
		// 获取本机号码
		String phoneNumber = PreferencesUtils.getSharePreStr(context, "MOBILE_NUM");
		if(phoneNumber==null || phoneNumber.length()==0){
			StudyRouster ar = KernerHouse.instance().getMyInfo(context);
			if(ar!=null && ar.getPhone()!=null && ar.getPhone().length()>0){
				phoneNumber = ar.getPhone();
			}else{
				Toast.makeText(context, "未获取到电话号码，请退出重新登录", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		Intent intent = new Intent();
		intent.setClass(context, qryBalanceActivity.class);
		intent.putExtra("PhoneNumber", phoneNumber);
		context.startActivity(intent);
	}
	/**
	 * Uses the same two-step number lookup as intent2YLCX but starts SendNoticeActivity.
	 */
	public static void intent2ZWDX(Context context) {
		// 获取本机号码
		String phoneNumber = PreferencesUtils.getSharePreStr(context, "MOBILE_NUM");
		if(phoneNumber==null || phoneNumber.length()==0){
			StudyRouster ar = KernerHouse.instance().getMyInfo(context);
			if(ar!=null && ar.getPhone()!=null && ar.getPhone().length()>0){
				phoneNumber = ar.getPhone();
			}else{
				Toast.makeText(context, "未获取到电话号码，请退出重新登录", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		Intent intent = new Intent();
		intent.setClass(context, SendNoticeActivity.class);
		intent.putExtra("PhoneNumber", phoneNumber);
		context.startActivity(intent);
	}
	/**
	 * Uses the same two-step number lookup as intent2YLCX but starts AddFriendsActivity.
	 */
	public static void intent2ZWDH(Context context) {
		// 获取本机号码
		String phoneNumber = PreferencesUtils.getSharePreStr(context, "MOBILE_NUM");
		if(phoneNumber==null || phoneNumber.length()==0){
			StudyRouster ar = KernerHouse.instance().getMyInfo(context);
			if(ar!=null && ar.getPhone()!=null && ar.getPhone().length()>0){
				phoneNumber = ar.getPhone();
			}else{
				Toast.makeText(context, "未获取到电话号码，请退出重新登录", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		Intent intent = new Intent();
		intent.setClass(context, AddFriendsActivity.class);
		intent.putExtra("PhoneNumber", phoneNumber);
		context.startActivity(intent);
	}
	public static void intent2BJQ(String module_name, Context context) {
		Intent intent = new Intent(context, ClazzCircleActivity.class);
		intent.putExtra("title", module_name);
		context.startActivity(intent);
	}
	public static void intent2FWH(String module_name, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ContactPubsubActivity.class);
		// The fixed "0" extras here and in intent2QZ are the only data besides the title; the
		// caller supplies only module_name.
		intent.putExtra("nongye_type", "0");
		intent.putExtra("title", module_name);
		context.startActivity(intent);
	}
	public static void intent2QZ(String module_name, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ClusterActivity.class);
		intent.putExtra("cluster_type", "0");
		intent.putExtra("title", module_name);
		context.startActivity(intent);
	}
	public static void startStudyForum(BusinessItem businessItem,
			Context context) {
		// The outer try catches failures from starting the activity and prints them; the inner one
		// only protects the optional JSON read.
		try {
			Intent intent = new Intent();
			intent.setClass(context, StudyForumListActivity.class);
			intent.putExtra("title", businessItem.module_name);
			String type = "";
			try {
				JSONObject j = new JSONObject(businessItem.module_data);
				type = PreferencesUtils.isNull(j, "type");
			} catch (Exception e) {
			}

			// type stays "" when module_data is missing, malformed or not a JSON object.
			intent.putExtra("type", type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * from is forwarded as an int extra; the dispatcher passes 0 for "mailbox" and
	 * "person_mailbox" and 1 for "mailbox_back".
	 */
	public static void startMail(BusinessItem businessItem, Context context,int from) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, MailListActivity.class);
			intent.putExtra("title", businessItem.module_name);
			intent.putExtra("from", from);
			String type = "";
			try {
				JSONObject j = new JSONObject(businessItem.module_data);
				type = PreferencesUtils.isNull(j, "type");
			} catch (Exception e) {
			}

			intent.putExtra("type", type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startPublish(BusinessItem businessItem,
			Context context) {
		try {
			String unitcode = PreferencesUtils.getSharePreStr(context,
					"UNITCODE");
			// The user must belong to a unit. Only a stored value equal to the empty string blocks
			// the list; any other value opens it.
			if ("".equals(unitcode)) {
				Toast.makeText(context, "没有所属单位，请完善个人信息！", Toast.LENGTH_SHORT)
				.show();
			} else {
				Intent intent = new Intent();
				intent.setClass(context, PublishListActivity.class);
				intent.putExtra("title", businessItem.module_name);
				String type = "";
				try {
					JSONObject j = new JSONObject(businessItem.module_data);
					type = PreferencesUtils.isNull(j, "type");
				} catch (Exception e) {
				}

				intent.putExtra("type", type);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startOrgMap(BusinessItem businessItem,
			Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, OrgMapActivity.class);
			intent.putExtra("title", businessItem.module_name);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startOrgMember(BusinessItem businessItem,
			Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, OrgMembersActivity.class);
			intent.putExtra("title", businessItem.module_name);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startVote(BusinessItem businessItem, Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, VotesActivity.class);
			intent.putExtra("title", businessItem.module_name);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the messaging app with the recipient and body filled in; the user still sends the
	 * message. Any exception, whether from bad JSON or from no app handling the smsto URI, ends in
	 * the same configuration toast.
	 */
	public static void sendSMS(BusinessItem businessItem, Context context) {
		try {
			JSONObject json= new JSONObject(businessItem.module_data);
			String num = PreferencesUtils.isNull(json, "num");
			String message = PreferencesUtils.isNull(json, "content");
			// num is concatenated as read, so an empty value yields a bare "smsto:" URI with no
			// recipient.
			Uri smsToUri = Uri.parse("smsto:"+num);// 联系人地址
			Intent mIntent =  new Intent(android.content.Intent.ACTION_VIEW, smsToUri);  
			mIntent.putExtra("sms_body", message);
			context.startActivity(mIntent);
		} catch (Exception e) {
			Toast.makeText(context, "平台配置有误", Toast.LENGTH_SHORT).show();
		}

	}
	public static void startLive(BusinessItem businessItem, Context context) {
		try {
			Intent intent = new Intent(context, PLVideoViewActivity.class);
			// module_data is passed unchanged as the stream path; failures below are dropped with
			// no toast or log.
			intent.putExtra("videoPath",businessItem.module_data);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	/**
	 * android_code is treated as a package name. getLaunchIntentForPackage returns null when that
	 * package is not installed or has no launchable activity, and then a dialog offers to open
	 * android_url in a browser. An empty android_code shows a toast, and exceptions such as bad
	 * JSON are dropped silently.
	 */
	public static void intent2OtherAPK(BusinessItem businessItem, final Context context) {
		try {
			JSONObject json= new JSONObject(businessItem.module_data);
			String android_code = PreferencesUtils.isNull(json, "android_code");
			// Declared final so the anonymous click listener can read it after this method
			// returns.
			final String android_url = PreferencesUtils.isNull(json, "android_url");
			if(!"".equals(android_code)){
				Intent app = context.getPackageManager().getLaunchIntentForPackage(android_code);
				if(app!=null){
					context.startActivity(app);
				}else{
					// 未安装时提示去浏览器下载
					AlertDialog dialog=new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("该应用未安装，是否去浏览器下载？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download address is parsed only when the user taps yes; choosing
							// no just closes the dialog.
							final Uri uri = Uri.parse(android_url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						}
					})
					.setNegativeButton("否", null)
					.create();
					dialog.show();
				}
			}else{
				Toast.makeText(context, "平台配置有误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}
	public static void intent2ChildMenu(BusinessItem businessItem, Context context,int grouptype) {
		// Only name, code and grouptype are forwarded; module_data is not passed to the child
		// menu.
		Intent intent = new Intent(context, ChildMenuActivity.class);
		intent.putExtra("module_name", businessItem.module_name);
		intent.putExtra("module_code", businessItem.module_code);
		intent.putExtra("grouptype", grouptype);
		context.startActivity(intent);
	}
	/**
	 * 设置农机订阅模块跳转
	 */
	public static void startAgriculture(BusinessItem businessItem,
			Context context) {
		try {
				Intent intent = new Intent();
				intent.setClass(context,
						NongYeResource.class);
				intent.putExtra("subname", businessItem.module_name);
				intent.putExtra("subid", businessItem.module_code);
				// A null icon is replaced with "" so the haibao extra is always a non-null string.
				intent.putExtra("haibao", businessItem.module_icon == null ? ""
						: businessItem.module_icon);
				context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 启动我要提问界面
	 */
	public static void startQuestioner(String task, Context context) {
		try {
				Intent intent = new Intent();
				intent.setClass(context, MyQuestionListActivity.class);
				// task is the entry's module_name and is shown as the title.
				intent.putExtra("title", task);
				context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void startNongyeZhuanJia(String module_name, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ExpertListActivity.class);
		intent.putExtra("title", module_name);
		context.startActivity(intent);
	}
	public static void startDH(String phone, Context context) {
		showDialog(phone, context);
	}
	public static void showDialog(final String tel, final Context context) {
		// Reuses a shared bottom-popup layout. btn_text shows the number, btn_photo is relabelled
		// to call, btn_video is relabelled to copy, and the album button and its divider are
		// hidden.
		final Dialog dialog = new Dialog(context, R.style.alertdialog_theme);

		// 调用布局
		View view = View.inflate(context,
				R.layout.clazzcircle_bottom_popupwindow, null);

		//弹出的文字描述
		((Button)view.findViewById(R.id.btn_text)).setText(tel);
		//拨号
		((Button)view.findViewById(R.id.btn_photo)).setText("呼叫");
		//隐藏相册按钮
		((Button)view.findViewById(R.id.btn_album)).setVisibility(View.GONE);
		view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
		//复制手机号
		((Button)view.findViewById(R.id.btn_video)).setText("复制");

		((Button)view.findViewById(R.id.btn_cancle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// With bottom gravity, lp.y below is an offset up from the bottom edge, so the sheet
		// floats 50 px above it.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = 50;

		// Example: on a 1080 px wide screen the dialog is 960 px wide, leaving 60 px on each side
		// at horizontal centre.
		lp.width = context.getResources().getDisplayMetrics().widthPixels - 120; // 宽度
		dialogWindow.setAttributes(lp);
		// Tapping outside the sheet or on cancel dismisses it without dialling.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		((Button)view.findViewById(R.id.btn_photo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialer. It needs the
				// CALL_PHONE permission; without it startActivity throws a SecurityException and the
				// number opens in the dialer instead. The dialog stays open after calling.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				try {
					context.startActivity(phoneIntent);
				} catch (SecurityException e) {
					// Retries the same Intent as a dial action, which opens the dialer with the
					// number already entered.
					context.startActivity(phoneIntent.setAction(Intent.ACTION_DIAL));
				}
			}
		});

		((Button)view.findViewById(R.id.btn_video)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Leading and trailing spaces are trimmed before copying. This uses the text-only
				// setText of android.content.ClipboardManager, and unlike the call button, copying
				// closes the sheet.
				cmb.setText(tel.trim());
				dialog.dismiss();
			}
		});

	}
	public static void startBDNW(String module_name, String url, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("title", module_name);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	public static void startWebPost(String title, String url,String params,Context context) {
		// 带参数打开网页
		if (url==null||"".equals(url)) {
			Toast.makeText(context, "地址为空", Toast.LENGTH_SHORT).show();
		}else {
			Intent sub = new Intent();
			sub.setClass(context, WebviewActivity.class);
			sub.putExtra("title", title);
			sub.putExtra("url", url);
			sub.putExtra("params", params);
			context.startActivity(sub);
		}
	}
	public static void startKJPX(String bookcode, String ksid, String title,
			Context context) {
		// 课件培训
		Intent intent = new Intent();
		intent.setClass(context, ResourceExplorerActivity.class);
		// bookcode and ksid are passed exactly as read from the JSON, so empty values reach
		// ResourceExplorerActivity unchanged.
		intent.putExtra("bookcode", bookcode);
		intent.putExtra("ksid", ksid);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	public static void startNEWS(String valuse, String title,Context context) {
		// 最新新闻
		Intent intent = new Intent();
		intent.setClass(context, News.class);
		// valuse is the texttype field read in intent2Business and is forwarded under that key.
		intent.putExtra("texttype", valuse);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
