/*
 * Covers the contacts, messages and user search screens against the portal server. Each test logs
 * users in through open(), which also runs the StudyService the tab screen asked for and waits
 * until KernerHouse holds the user's profile and the wdhy group. Before switching users, close()
 * tears down the previous tab screen and service, and it also runs after every test, so only one
 * login is live at a time. Tests edit the server tables directly to plant friends and messages.
 * sent() and ContactsEndpoints.isFriend read those tables back to see what the app posted.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.CacheHandleActivity;
import com.campus.activity.SelectFriendActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.service.StudyService;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.BadgeView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.ContactsEndpoints;
import portal.Json;

/** Issue 5's jobs: contacts tab, friend requests, messages and their badge, the user search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * The tab screen and the service of the current login; both are null between logins.
	 */
	private MainTabActivity tabs;
	private ServiceController<StudyService> service;

	@After
	public void tearDown() {
		close();
	}

	/** Closes the tabs and the service of the user logged in, as quitting does. */
	private void close() {
		// Session.login keeps no controller, so onDestroy is called by reflection. Clearing
		// account_login stops the next LoginActivity from going straight to the tabs with the old
		// account.
		if (tabs != null) {
			ReflectionHelpers.callInstanceMethod(tabs, "onDestroy");
			PreferencesUtils.putSharePre(tabs, "account_login", "");
			tabs = null;
		}
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Logs in, runs the StudyService the tabs start, and waits for my profile and roster. */
	private MainTabActivity open(String user) throws Exception {
		// Any earlier login is shut down first, so its service stops polling before another user
		// signs in.
		close();
		final MainTabActivity t = Session.login(portal, user, "123456");
		tabs = t;
		// The tab screen only records the service start; building the service from that intent and
		// calling startCommand is what actually runs it.
		service = Robolectric.buildService(StudyService.class, shadowOf(t).getNextStartedService()).create()
				.startCommand(0, 1);
		portal.waitUntil(() -> KernerHouse.instance().getMyInfo(t) != null
				&& KernerHouse.instance().findGroup("wdhy") != null);
		return t;
	}

	private View page(int tab, int id) {
		// Clicking the tab switches pages; idling lets the switch finish before the current page
		// view is read.
		tabs.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getTabHost().getCurrentView().findViewById(id);
	}

	private static void pull(View v) {
		// A downward drag at one x position from y 20 to y 900 within 30 ms, ending with the
		// finger lifted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 80, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 900, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	private static void clickChild(ExpandableListView tree, int group, int child) {
		tree.expandGroup(group); // a tap on the group opens it
		// The flat position counts group rows plus expanded children, so it is computed only after
		// the group has been expanded.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tree.performItemClick(tree.getExpandableListAdapter().getChildView(group, child, false, null, tree), flat, 0);
	}

	/** The unread count of the 新朋友 row (the list's header). */
	private static TextView newFriends(ListView messages) {
		// Position 0 is the header row; a freshly built view of it shows the current unread count.
		return (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.unread);
	}

	private BadgeView secondBadge() throws Exception {
		// The badge is a private field of the tab screen, so it is read by reflection.
		Field f = MainTabActivity.class.getDeclaredField("mSecondBadgeView");
		f.setAccessible(true);
		return (BadgeView) f.get(tabs);
	}

	@Test
	public void contactsTabListsGroupsRefreshesAndOpensCard() throws Exception {
		open("zhangsan");
		ExpandableListView tree = (ExpandableListView) page(R.id.tab_third, R.id.expand_listview);
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount()); // shortcut row, 我的好友, 党支部成员
		StudyGroup friends = (StudyGroup) tree.getExpandableListAdapter().getGroup(1);
		assertEquals("我的好友", friends.getName());
		assertEquals("王五", friends.getRousterList().get(0).getNickName());
		assertEquals(2, ((StudyGroup) tree.getExpandableListAdapter().getGroup(2)).getRousterList().size());

		// the server gains a group for zhangsan; pulling the list down shows it
		portal.server().table("contacts_friends").add(Json.obj("user", "zhangsan", "friend", "lisi", "group", "xz",
				"groupname", "学习小组"));
		// The request count taken before the pull shows that the refresh made exactly one new
		// call.
		int before = portal.count("/user_friends.action");
		pull(tabs.getTabHost().getCurrentView().findViewById(R.id.refresh_contact));
		portal.waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals(before + 1, portal.count("/user_friends.action"));
		assertEquals("学习小组", ((StudyGroup) tree.getExpandableListAdapter().getGroup(3)).getName());

		// Group 1, child 0 is the first friend; clicking it starts the contact card screen.
		clickChild(tree, 1, 0);
		Intent card = shadowOf(tabs).getNextStartedActivity();
		RousterCardActivity a = Session.start(RousterCardActivity.class, card);
		assertEquals("王五", ((TextView) a.findViewById(R.id.nick)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.card_signature)).getText().toString().contains("为人民服务"));
	}

	@Test
	public void friendRequestIsAgreedOrRefused() throws Exception {
		open("zhangsan");
		// The add button on the contacts page starts the user search.
		page(R.id.tab_third, R.id.button_add).performClick();
		SearchRousterActivity search = Session.start(SearchRousterActivity.class, shadowOf(tabs).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_edit)).setText("李四");
		search.findViewById(R.id.search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_list);
		portal.waitUntil(() -> found.getAdapter().getCount() == 1);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("lisi", ((TextView) row.findViewById(R.id.jid)).getText().toString());
		row.findViewById(R.id.btn_add).performClick();
		// The toast confirms that the request went out; the server now holds it for its recipient.
		portal.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// wangwu asks too
		portal.server().table("contacts_messages").add(Json.obj("id", "w1", "from", "wangwu", "fromname", "王五",
				"to", "lisi", "type", "200", "content", "王五请求添加您为好友", "note", "wangwu,王五,", "delivered", false));

		// As the recipient, both requests show: the one just sent and the planted one, giving an
		// unread count of 2 on the header row.
		open("lisi");
		ListView messages = (ListView) page(R.id.tab_second, R.id.message_list);
		portal.waitUntil(() -> "2".equals(newFriends(messages).getText().toString()));
		messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
		FriendHandleActivity requests = Session.start(FriendHandleActivity.class, shadowOf(tabs).getNextStartedActivity());
		ListView list = (ListView) requests.findViewById(R.id.common_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张三请求添加您为好友",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString());

		// Agreeing removes the row at once. The wait below then checks that the server records the
		// friendship in both directions and that the recipient's wdhy group gains the requester.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_agree).performClick();
		assertEquals(1, list.getAdapter().getCount());
		portal.waitUntil(() -> ContactsEndpoints.isFriend(portal.server(), "lisi", "zhangsan")
				&& ContactsEndpoints.isFriend(portal.server(), "zhangsan", "lisi")
				&& KernerHouse.instance().findGroup("wdhy").getRousterList().size() == 1);
		// Refusing the remaining request; the wait checks for reply type 202 to the refused sender
		// and type 201 to the accepted one.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_refuse).performClick();
		assertEquals(0, list.getAdapter().getCount());
		portal.waitUntil(() -> sent("lisi", "wangwu", "202") && sent("lisi", "zhangsan", "201"));
		// A refusal creates no friendship on the server.
		assertFalse(ContactsEndpoints.isFriend(portal.server(), "lisi", "wangwu"));

		// Back as the first user, the roster holds two friends: the seeded one plus the user who
		// agreed.
		open("zhangsan");
		portal.waitUntil(() -> KernerHouse.instance().findGroup("wdhy").getRousterList().size() == 2);
	}

	/**
	 * Scans the server's message table for any message with this sender, recipient and type; each
	 * field is read through Json.str.
	 */
	private boolean sent(String from, String to, String type) {
		for (Map<String, Object> m : portal.server().table("contacts_messages")) {
			if (from.equals(Json.str(m, "from")) && to.equals(Json.str(m, "to")) && type.equals(Json.str(m, "type"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sharedMessageShowsWithBadgeAndClearingEmptiesThePage() throws Exception {
		open("zhangsan");
		Intent share = new Intent(tabs, SelectFriendActivity.class).putExtra("title", "学习资料").putExtra("url",
				"http://web.portal.example/news/1.html");
		SelectFriendActivity select = Session.start(SelectFriendActivity.class, share);
		// Child 0 of group 0 in the picker is the friend to share with, and the click raises a
		// confirmation dialog.
		clickChild((ExpandableListView) select.findViewById(R.id.expand_listview), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Type 22 is the share message that the confirmation posts.
		portal.waitUntil(() -> sent("zhangsan", "wangwu", "22"));

		open("wangwu");
		ListView messages = (ListView) page(R.id.tab_second, R.id.message_list);
		portal.waitUntil(() -> messages.getAdapter().getCount() == 2); // the 新朋友 row and the message
		View row = messages.getAdapter().getView(1, null, messages);
		assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("[分享] 学习资料", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, secondBadge().getVisibility());
		// One unread message gives the badge on the second tab the text "1".
		assertEquals("1", secondBadge().getText().toString());

		// The fourth tab's cache entry opens CacheHandleActivity, whose clear-chat option asks for
		// confirmation.
		page(R.id.tab_fourth, R.id.rl_cache).performClick();
		CacheHandleActivity cache = Session.start(CacheHandleActivity.class, shadowOf(tabs).getNextStartedActivity());
		cache.findViewById(R.id.rl_clear_chat).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the cleared state reach the message list and the badge; only the header row
		// remains.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(View.GONE, secondBadge().getVisibility());
	}

	@Test
	public void longPressInTheContactPickerOffersTheContactShown() throws Exception {
		// zhangsan is listed first in his own 党支部成员 group; the picker leaves him out
		portal.server().table("contacts_friends").add(2, Json.obj("user", "zhangsan", "friend", "zhangsan", "group",
				"dzb", "groupname", "党支部成员"));
		open("zhangsan");
		SelectFriendActivity select = Session.start(SelectFriendActivity.class,
				new Intent(tabs, SelectFriendActivity.class).putExtra("title", "学习资料").putExtra("url", "http://web.portal.example/news/1.html"));
		ExpandableListView tree = (ExpandableListView) select.findViewById(R.id.expand_listview);
		// The row for group 1, child 1 goes straight to the long-click listener. The dialog has to
		// name the same contact as the group's roster at that index, even with the user's own
		// entry left out of the picker.
		View lisi = tree.getExpandableListAdapter().getChildView(1, 1, false, null, tree);
		assertEquals("李四", ((StudyGroup) tree.getExpandableListAdapter().getGroup(1)).getRousterList().get(1).getNickName());
		tree.getOnItemLongClickListener().onItemLongClick(tree, lisi, 0, 0);
		assertEquals("李四", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void emptySearchIsRefused() throws Exception {
		open("zhangsan");
		page(R.id.tab_third, R.id.button_add).performClick();
		SearchRousterActivity search = Session.start(SearchRousterActivity.class, shadowOf(tabs).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_edit)).setText("  ");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// Settling before counting means any call that had started would already have reached the
		// server.
		portal.settle();
		assertEquals(0, portal.count("/search_user.action"));
	}

	@Test
	public void agreeingToARequestWithoutNoteAnswersItsSender() throws Exception {
		// The same kind of request as in the earlier test, but with no note field.
		portal.server().table("contacts_messages").add(Json.obj("id", "w1", "from", "wangwu", "fromname", "王五",
				"to", "lisi", "type", "200", "content", "王五请求添加您为好友", "delivered", false));
		open("lisi");
		ListView messages = (ListView) page(R.id.tab_second, R.id.message_list);
		portal.waitUntil(() -> newFriends(messages).getVisibility() == View.VISIBLE);
		// The request list is opened here directly by intent, not by clicking the header row.
		FriendHandleActivity requests = Session.start(FriendHandleActivity.class, new Intent(tabs, FriendHandleActivity.class));
		ListView list = (ListView) requests.findViewById(R.id.common_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_agree).performClick();
		portal.waitUntil(() -> sent("lisi", "wangwu", "201") && ContactsEndpoints.isFriend(portal.server(), "wangwu", "lisi"));
	}
}
