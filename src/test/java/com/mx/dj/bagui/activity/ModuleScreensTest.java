/*
 * Drives three module screens reached from the logged-in home's module list, against the
 * PortalRule's test server: the expert list with its area filter and booking form, the question
 * list with its answer thread, and the service-account list with its follow buttons. Each test
 * logs in, gets the module's Intent from Session.openModule, starts the screen with Session.start
 * and polls a ListView adapter with portal.waitUntil, because the lists fill from server responses
 * after the screen is up. Server-side effects are read straight from the server's tables.
 * Persistence is checked by opening the module a second time and comparing its rows.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.model.MyQuestionDiscuss;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12: the expert, question and service-account modules, from the login's module list. */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

	/**
	 * A fresh PortalRule for each test supplies the server, waitUntil and settle used below, and
	 * its seeded data fixes every row count asserted here.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * Reads the text of the TextView with this id inside a row or a window's decor view; if the id
	 * names another widget type the cast fails, and so does the test.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a row from the adapter with no recycled view, so each call reflects the adapter's
	 * current data rather than what the ListView last laid out; the polls on the follow buttons
	 * depend on this.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void bookAnExpertOfAnArea() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ExpertListActivity experts = Session.start(ExpertListActivity.class, Session.openModule(home, "nongyezhuanjia"));
		final ListView list = (ListView) experts.findViewById(R.id.lv_list);
		// Four experts are listed before any area filter is applied.
		portal.waitUntil(() -> list.getAdapter().getCount() == 4);

		// the area picker in its expert mode: 南宁市 keeps the experts of its districts
		experts.findViewById(R.id.tv_area).performClick();
		// The area click must have started the picker; the captured intent both starts it here and
		// is matched later when the result comes back.
		Intent pick = shadowOf(experts).getNextStartedActivity();
		SetLocationActivity areas = Session.start(SetLocationActivity.class, pick);
		final ListView cities = (ListView) areas.findViewById(R.id.listview_right);
		// The right-hand list of the picker in expert mode holds two rows once loaded.
		portal.waitUntil(() -> cities.getAdapter().getCount() == 2);
		// Clicking the first row is expected to finish the picker with a result, which is then
		// handed back to the expert list by hand.
		cities.performItemClick(null, 0, 0);
		// receiveResult matches the result to the original request by this same intent object, so
		// `pick` must be the one captured above.
		shadowOf(experts).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		// The drop from 4 rows to 2 shows that the list reloaded for the picked area.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("区域：广西壮族自治区南宁市", text(experts.getWindow().getDecorView(), R.id.tv_area));
		assertEquals("黄建国  高级农艺师", text(row(list, 0), R.id.tv_name));
		// Before any booking, the state label of the expert's row is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_state).getVisibility());

		// book him
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(experts).getNextStartedActivity();
		final ReservationExpertDetailsActivity details = Session.start(ReservationExpertDetailsActivity.class, open);
		// With the content field empty this click must not finish the screen or post anything; the
		// count of exactly one booking below would catch a stray request.
		details.findViewById(R.id.btn_book).performClick(); // nothing typed: nothing sent
		((EditText) details.findViewById(R.id.et_content)).setText("秧苗发黄，想请专家到田里看看。");
		details.findViewById(R.id.btn_book).performClick();
		// The screen finishing is the sign that the booking post has completed.
		portal.waitUntil(details::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// Only this user's rows are counted, so seeded rows of other users cannot interfere, and
		// exactly one has to match.
		int mine = 0;
		for (Map<String, Object> a : portal.server().table("modules_appointments")) {
			if ("zhangsan".equals(a.get("usercode"))) {
				mine++;
				assertEquals("exp_huang", a.get("expert_id"));
				assertEquals("100101", a.get("subid"));
				assertEquals("秧苗发黄，想请专家到田里看看。", a.get("textcontent"));
			}
		}
		assertEquals(1, mine);

		// reopened, the module shows the booking as waiting
		ExpertListActivity again = Session.start(ExpertListActivity.class, Session.openModule(home, "nongyezhuanjia"));
		final ListView list2 = (ListView) again.findViewById(R.id.lv_list);
		// All four experts return, so the area filter is not carried over to a new screen.
		portal.waitUntil(() -> list2.getAdapter().getCount() == 4);
		// The booked expert now shows the waiting label while the next row stays hidden, so the
		// state is kept per expert.
		assertEquals("【预约中】", text(row(list2, 0), R.id.tv_state));
		assertEquals(View.GONE, row(list2, 1).findViewById(R.id.tv_state).getVisibility());
	}

	@Test
	public void areaPickerListsEveryAreaOfALevelWithoutSubAreas() throws Exception {
		Session.login(portal, "zhangsan", "123456");
		// the level a sub area with its own sub areas opens: 南宁市's districts have none
		Intent level = new Intent(RuntimeEnvironment.getApplication(), SetLocationActivity.class)
				.putExtra("index", 1).putExtra("fid", "450100").putExtra("title", "南宁市");
		// Opens the picker directly one level down, under the parent id 450100, with its title
		// passed in.
		SetLocationActivity areas = Session.start(SetLocationActivity.class, level);
		final ListView districts = (ListView) areas.findViewById(R.id.listview_left);
		portal.waitUntil(() -> districts.getAdapter().getCount() > 0);
		// waitUntil returns on the first non-empty count; settle lets any remaining loading
		// finish, so the count of 3 is final and not a partial load.
		portal.settle();
		assertEquals(3, districts.getAdapter().getCount());
		// The third district has no sub areas, so clicking it answers at once with its areaid
		// rather than opening another level.
		districts.performItemClick(null, 2, 2);
		assertEquals("450107", shadowOf(areas).getResultIntent().getStringExtra("areaid"));
	}

	@Test
	public void myQuestionsAndTheirAnswers() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		MyQuestionListActivity screen = Session.start(MyQuestionListActivity.class, Session.openModule(home, "question"));
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Two rows, because questions from other users are left out.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2); // wangwu's question is not mine
		assertEquals("村里路灯报修找谁？", text(row(list, 0), R.id.tv_title));
		assertEquals("回复 2", text(row(list, 1), R.id.tv_reply_count));

		// Clicking the second question refills the same ListView with the question followed by its
		// two answers, which is why the same list is polled for 3.
		list.performItemClick(null, 1, 1);
		portal.waitUntil(() -> list.getAdapter().getCount() == 3); // the question and its two answers
		assertEquals("水稻叶片发黄怎么办？", text(screen.getWindow().getDecorView(), R.id.tv_title));
		// Item 0 is the question; item 1 is the first answer, held as a MyQuestionDiscuss.
		assertEquals("黄建国", ((MyQuestionDiscuss) list.getAdapter().getItem(1)).getUser_name());
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tv_content).startsWith("多半是缺氮"));

		screen.findViewById(R.id.back).performClick();
		// Back brings the question list back at once, with no wait, and the title returns to the
		// module's.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("意见问答", text(screen.getWindow().getDecorView(), R.id.tv_title));
	}

	@Test
	public void followAndUnfollowServiceAccounts() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ContactPubsubActivity screen = Session.start(ContactPubsubActivity.class, Session.openModule(home, "fuwuhao"));
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Four accounts: row 0 starts unfollowed and row 2 starts followed.
		portal.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("农机服务站", text(row(list, 0), R.id.tv_name));
		assertEquals("关注", text(row(list, 0), R.id.btn_focus));
		assertEquals("取消关注", text(row(list, 2), R.id.btn_focus)); // 党建要闻, followed in the seed

		// Each toggle sends a request and relabels the button only after the answer, hence the
		// wait after each click.
		row(list, 0).findViewById(R.id.btn_focus).performClick();
		portal.waitUntil(() -> "取消关注".equals(text(row(list, 0), R.id.btn_focus)));
		row(list, 2).findViewById(R.id.btn_focus).performClick();
		portal.waitUntil(() -> "关注".equals(text(row(list, 2), R.id.btn_focus)));

		// reopened, the server's state shows
		ContactPubsubActivity again = Session.start(ContactPubsubActivity.class, Session.openModule(home, "fuwuhao"));
		final ListView list2 = (ListView) again.findViewById(R.id.lv_list);
		portal.waitUntil(() -> list2.getAdapter().getCount() == 4);
		assertEquals("取消关注", text(row(list2, 0), R.id.btn_focus));
		assertEquals("关注", text(row(list2, 2), R.id.btn_focus));

		// the contacts header's rows ask for one kind of account
		Intent kind = new Intent(home, ContactPubsubActivity.class).putExtra("nongye_type", "002");
		ContactPubsubActivity farm = Session.start(ContactPubsubActivity.class, kind);
		final ListView list3 = (ListView) farm.findViewById(R.id.lv_list);
		portal.waitUntil(() -> list3.getAdapter().getCount() == 2);
		assertEquals("服务号", text(farm.getWindow().getDecorView(), R.id.tv_title));
	}
}
