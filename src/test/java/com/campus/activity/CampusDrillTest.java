/*
 * Robolectric tests that log in through Session against the PortalRule server, start each screen
 * by intent, and wait with portal.waitUntil for the asynchronous answer before asserting. They
 * check the channel picker's rows and result, the grouped contact tree, the start and stop of a
 * drill step, the error toasts, and the fields sent by safeTarinContrl. Helper methods build the
 * intents, fetch a step as the list screen receives it, and read the server's stored step row
 * back.
 */
package com.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.ContactStruct;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.CampusEndpoints;
import portal.Json;

/** Issue 13: the broadcast output picker and the emergency-plan drill screens, started by intent after a login. */
@RunWith(RobolectricTestRunner.class)
public class CampusDrillTest {

	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * Builds the row view straight from the adapter, so rows that are not laid out on screen can
	 * be checked too.
	 */
	private static TextView row(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void channelControlListsOutputsSelectsAndConfirms() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ChannelControl screen = Session.start(ChannelControl.class, new Intent(tabs, ChannelControl.class));
		ListView list = (ListView) screen.findViewById(R.id.list);
		portal.waitUntil(() -> list.getChildCount() == 4); // the rows show as soon as the answer is in
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.selectall_imageview).getVisibility());
		assertEquals("社区广场", ((TextView) list.getChildAt(0).findViewById(R.id.channelname)).getText().toString());
		assertEquals("党群服务中心", row(list, 1, R.id.channelname).getText().toString());

		list.getChildAt(1).findViewById(R.id.isopened).performClick(); // A2 on: A1, A2, A4
		screen.findViewById(R.id.btn_ok).performClick();
		assertTrue(screen.isFinishing());
		// The caller reads result code 3 and the comma-joined output codes in the data extra.
		assertEquals(3, shadowOf(screen).getResultCode());
		assertEquals("A1,A2,A4", shadowOf(screen).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void contactsActivityListsGroupedContacts() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ContactsActivity screen = Session.start(ContactsActivity.class, plan(tabs, "YA001"));
		ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.expand);
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// The tree is filled only after the server answers, so the test waits for both groups
		// first.
		portal.waitUntil(() -> adapter.getGroupCount() == 2);
		assertEquals("预案通讯录", ((TextView) screen.findViewById(R.id.content_info)).getText().toString());
		// sorted by group code, every group open
		assertEquals("现场指挥组", ((ContactStruct) adapter.getGroup(0)).getGroupName());
		assertEquals("疏散引导组", ((ContactStruct) adapter.getGroup(1)).getGroupName());
		assertTrue(tree.isGroupExpanded(0) && tree.isGroupExpanded(1));
		// Builds the first child of the second group straight from the adapter.
		View lisi = adapter.getChildView(1, 0, false, null, tree);
		assertEquals("李四", ((TextView) lisi.findViewById(R.id.campus_user_name)).getText().toString());
		assertEquals("13800000002", ((TextView) lisi.findViewById(R.id.campus_user_phone)).getText().toString());
		assertEquals(1 + 2 + 1 + 1, tree.getAdapter().getCount()); // two group rows, three people
	}

	@Test
	public void taskControlStartsAListedDrillTask() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// The task is read from the same listing call the list screen makes, so its fields match
		// what that screen would pass on.
		SafeTrainTaskStruct task = listedTask(tabs, "YA001", "GC01");
		// In flag 1 the screen offers only start. After start, the returned task carries flag 2
		// and the stored step records the operator.
		assertEquals("1", task.getYagcFlag());

		TaskControlActivity screen = Session.start(TaskControlActivity.class, task(tabs, task));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.get_start).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.get_stop).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.get_result).getVisibility());
		screen.findViewById(R.id.get_start).performClick();
		// Start finishes the screen once the server answers; the toast, result code 20 and result
		// extra are checked after that.
		portal.waitUntil(screen::isFinishing);
		assertEquals("任务已开始", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shadowOf(screen).getResultCode());
		SafeTrainTaskStruct back = (SafeTrainTaskStruct) shadowOf(screen).getResultIntent()
				.getSerializableExtra(TaskControlActivity.SAFE_T_INFO);
		assertEquals("2", back.getYagcFlag());
		assertEquals("拉响警报", back.getYagcTitle());
		Map<String, Object> step = step("GC01");
		assertEquals("2", Json.str(step, "yagcFlag"));
		assertEquals("zhangsan", Json.str(step, "operatorCode"));
		assertEquals("张三", Json.str(step, "operatorName"));

		// running now: the screen offers only stop, which ends it
		screen = Session.start(TaskControlActivity.class, task(tabs, back));
		assertEquals(View.GONE, screen.findViewById(R.id.get_start).getVisibility());
		screen.findViewById(R.id.get_stop).performClick();
		portal.waitUntil(screen::isFinishing);
		// Stop stores flag 4 for the step on the server.
		assertEquals("4", Json.str(step("GC01"), "yagcFlag"));
	}

	@Test
	public void eachScreenShowsTheServersErrorMessage() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// With the device table cleared, the output request fails, and the screen hides its
		// spinner and select-all and toasts the server's message.
		portal.server().table("campus_devices").clear(); // the unit has no broadcast device any more
		ChannelControl channels = Session.start(ChannelControl.class, new Intent(tabs, ChannelControl.class));
		portal.waitUntil(() -> CampusEndpoints.NO_DEVICE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, channels.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.GONE, channels.findViewById(R.id.selectall_imageview).getVisibility());

		// A plan code the server has no plan for, as the NO_PLAN toast shows; the tree stays
		// empty.
		ContactsActivity contacts = Session.start(ContactsActivity.class, plan(tabs, "YA404"));
		portal.waitUntil(() -> CampusEndpoints.NO_PLAN.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ExpandableListView) contacts.findViewById(R.id.expand)).getExpandableListAdapter()
				.getGroupCount());

		// GC03 is listed as an ended step. Starting it is refused with STEP_ENDED and its flag
		// stays 4.
		SafeTrainTaskStruct ended = listedTask(tabs, "YA001", "GC03");
		TaskControlActivity control = Session.start(TaskControlActivity.class, task(tabs, ended));
		control.findViewById(R.id.get_start).performClick();
		portal.waitUntil(() -> CampusEndpoints.STEP_ENDED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", Json.str(step("GC03"), "yagcFlag"));
	}

	@Test
	public void drillControlSendsTheFlagAndTheExecutionCodeInTheirOwnFields() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// A one-slot array lets the lambda hand the captured request back to the test.
		final Map<String, Object>[] sent = new Map[1];
		// Replaces the server's handler for yuanRunJson with one that records the request's data
		// field and answers resultFlag 0.
		portal.server().command("/HttpIServiceMgr", "command", "yuanRunJson", call -> {
			sent[0] = Json.map(call.data().get("data"));
			call.json(Json.obj("data", Json.obj("resultFlag", "0")));
		});
		((MyApplication) tabs.getApplication()).getNetInterFace().safeTarinContrl("YA001", "1", "ZX01",
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
					}
				});
		// Waits for the request, then checks that the flag and execution code arguments arrive as
		// yaFlag and yaExeCode.
		portal.waitUntil(() -> sent[0] != null);
		assertEquals("1", Json.str(sent[0], "yaFlag"));
		assertEquals("ZX01", Json.str(sent[0], "yaExeCode"));
	}

	private static Intent plan(MainTabActivity tabs, String yaCode) {
		SafeTrainStruct plan = new SafeTrainStruct();
		plan.setYaCode(yaCode);
		return new Intent(tabs, ContactsActivity.class).putExtra("safetraincoderkey", plan);
	}

	private static Intent task(MainTabActivity tabs, SafeTrainTaskStruct task) {
		// Type 0 and the task are the two extras TaskControlActivity reads.
		return new Intent(tabs, TaskControlActivity.class).putExtra(TaskControlActivity.SAFE_T_TYPE, 0)
				.putExtra(TaskControlActivity.SAFE_T_INFO, task);
	}

	/** The step of the plan's drill list (GetInterFace.getSafeTask, listGuoChengJson) as the list screen keeps it. */
	private SafeTrainTaskStruct listedTask(MainTabActivity tabs, String yaCode, String yagcCode) throws Exception {
		// The same one-slot holder, filled by the asynchronous callback.
		String[] answer = new String[1];
		((MyApplication) tabs.getApplication()).getNetInterFace().getSafeTask(yaCode, "",
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						answer[0] = result;
					}
				}, true);
		portal.waitUntil(() -> answer[0] != null);
		// Looks for the step by yagcCode in data.solutionTaskList; the yazxCode field becomes the
		// execution code.
		JSONArray steps = new JSONObject(answer[0]).getJSONObject("data").getJSONArray("solutionTaskList");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject s = steps.getJSONObject(i);
			if (yagcCode.equals(s.getString("yagcCode"))) {
				SafeTrainTaskStruct task = new SafeTrainTaskStruct();
				task.setYaCode(s.getString("yaCode"));
				task.setYaExeCode(s.getString("yazxCode"));
				task.setYagcCode(yagcCode);
				task.setYagcFlag(s.getString("yagcFlag"));
				task.setYagcTitle(s.getString("yagcTitle"));
				return task;
			}
		}
		// Fails the test with the whole answer when the step is missing.
		throw new AssertionError("no step " + yagcCode + " in " + answer[0]);
	}

	/**
	 * Reads the server's stored row for the step, so the tests see what the app wrote; returns
	 * null when there is none.
	 */
	private Map<String, Object> step(String yagcCode) {
		for (Map<String, Object> s : portal.server().table("campus_steps")) {
			if (yagcCode.equals(Json.str(s, "yagcCode"))) {
				return s;
			}
		}
		return null;
	}
}
