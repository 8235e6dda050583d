/*
 * Checks BusinessControl's routing from a module type in the login's menu to its screen, and its
 * three paths that open no screen. The first test opens every seeded module type through
 * Session.openModule, compares the target class name and spot-checks extras carried over from the
 * module data. The second walks the phone sheet (call and copy), the SMS intent and the download
 * prompt for an app that is not installed. The third wraps an activity in a ContextWrapper that
 * refuses ACTION_CALL, to show that BusinessControl.showDialog falls back to ACTION_DIAL.
 */
package com.mx.torvazo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: BusinessControl sends every module of the login's menu to its screen; phone, SMS and app calls. */
@RunWith(RobolectricTestRunner.class)
public class BusinessControlTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void everyModuleTypeReachesItsScreen() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		// Module type paired with the class name it must open. Several types share a target, such
		// as WebviewActivity, MailListActivity or ChildMenuActivity, so only their extras tell
		// them apart.
		String[][] routes = {
				{ "news", "com.mx.torvazo.news.News" },
				{ "resource", "com.campus.activity.ResourceExplorerActivity" },
				{ "url", "com.campus.activity.WebviewActivity" },
				{ "post", "com.campus.activity.WebviewActivity" },
				{ "mpublish", "com.campus.publish.PublishListActivity" },
				{ "discuss", "com.mx.torvazo.studyforum.StudyForumListActivity" },
				{ "toupiao", "com.mx.torvazo.vote.VotesActivity" },
				{ "zuzhitu", "com.campus.orgmap.OrgMapActivity" },
				{ "mailbox", "com.campus.mailbox.MailListActivity" },
				{ "mailbox_back", "com.campus.mailbox.MailListActivity" },
				{ "person_mailbox", "com.campus.mailbox.MailListActivity" },
				{ "zuzhichengyuan", "com.campus.orgmap.OrgMembersActivity" },
				{ "zhibo", "com.mx.torvazo.live.PLVideoViewActivity" },
				{ "zwdh", "com.party.building.mylibrary.activity.AddFriendsActivity" },
				{ "zwdx", "com.party.building.mylibrary.activity.SendNoticeActivity" },
				{ "ylcx", "com.party.building.mylibrary.activity.qryBalanceActivity" },
				{ "nongyezhuanjia", "com.mx.dj.bagui.activity.ExpertListActivity" },
				{ "question", "com.mx.dj.bagui.activity.MyQuestionListActivity" },
				{ "dingyue", "com.mx.torvazo.serversubscription.ServerSubscriptionActivity" },
				{ "nongjidingyue", "com.mx.torvazo.serversubscription.NongYeResource" },
				{ "fuwuhao", "com.mx.dj.bagui.activity.ContactPubsubActivity" },
				{ "qunzu", "com.mx.torvazo.group.ClusterActivity" },
				{ "danweiquan", "com.mx.torvazo.clazzcircle.activity.ClazzCircleActivity" },
				{ "gerenxiangce", "com.mx.torvazo.clazzcircle.activity.ClazzAlbumActivity" },
				{ "person_favorite", "com.campus.myinfo.MyCollectionActivity" },
				{ "person_integral_query", "com.campus.activity.WebviewActivity" },
				{ "person_integral_ranking", "com.campus.activity.WebviewActivity" },
				{ "group", "com.mx.dj.bagui.activity.ChildMenuActivity" },
				{ "group4", "com.mx.dj.bagui.activity.ChildMenuActivity" } };
		for (String[] route : routes) {
			Intent intent = Session.openModule(home, route[0]);
			// A null intent means the type opened nothing; the type in the message names the
			// failing route.
			assertNotNull(route[0] + " opened nothing", intent);
			assertEquals(route[0], route[1], intent.getComponent().getClassName());
		}
		// Extras carried over from the module data: the phone number, a "from" of 1 (the default
		// of -1 would mean it is missing), and the url of the ranking page.
		assertEquals("13800000001", Session.openModule(home, "zwdh").getStringExtra("PhoneNumber"));
		assertEquals(1, Session.openModule(home, "mailbox_back").getIntExtra("from", -1));
		assertEquals("http://web.portal.example/integral/ranking.action",
				Session.openModule(home, "person_integral_ranking").getStringExtra("url"));
	}

	@Test
	public void phoneSmsAndAppCallPaths() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");

		// phone: a bottom sheet with the number, "呼叫" calls it, "复制" copies it
		Session.openModule(home, "phone");
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("07715551234", ((Button) sheet.findViewById(R.id.btn_text)).getText().toString());
		// In this sheet the btn_photo button places the call and btn_video copies the number.
		sheet.findViewById(R.id.btn_photo).performClick();
		Intent call = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07715551234", call.getDataString());
		// Copying puts the number on the clipboard and also closes the sheet.
		sheet.findViewById(R.id.btn_video).performClick();
		ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("07715551234", clip.getText().toString());
		assertFalse(sheet.isShowing());

		// send_sms: the SMS app with number and text
		Intent sms = Session.openModule(home, "send_sms");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:10657000", sms.getDataString());
		assertEquals("报名 农业技术培训", sms.getStringExtra("sms_body"));

		// app_call of an app that is not installed: offer the download in the browser
		Session.openModule(home, "app_call");
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("该应用未安装，是否去浏览器下载？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
		Intent download = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.portal.example/download/partymap.apk", download.getDataString());
	}

	@Test
	public void callWithoutThePhonePermissionOpensTheDialer() {
		// A plain activity is enough because showDialog is static and needs only the number and a
		// context.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Only ACTION_CALL is refused; every other intent passes on to the activity, so the
		// fallback dial intent lands on the activity's shadow.
		Context refusing = new ContextWrapper(home) { // a device that has not granted CALL_PHONE
			@Override
			public void startActivity(Intent intent) {
				if (Intent.ACTION_CALL.equals(intent.getAction())) {
					throw new SecurityException("Permission Denial: requires android.permission.CALL_PHONE");
				}
				super.startActivity(intent);
			}
		};
		BusinessControl.showDialog("07715551234", refusing);
		// The call button of the sheet shown by showDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:07715551234", dial.getDataString());
	}
}
