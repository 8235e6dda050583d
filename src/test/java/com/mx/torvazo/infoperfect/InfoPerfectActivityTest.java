/*
 * Follows a user without an area from login into InfoPerfectActivity, through editing name, sex
 * and area, to a save on the test server and the tabs opening. Child screens are started from
 * their captured intents, and passBack hands each finished child's result to its parent with the
 * original request code, which is how the three-level area picker passes the chosen district up to
 * the info screen. Other tests show that closing the picker without a pick changes nothing, and
 * that a save answered by a page that is not JSON counts as a failure.
 */
package com.mx.torvazo.infoperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.ChangeTextViewContents;
import com.mx.dj.bagui.activity.LoginActivity;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.dj.bagui.activity.SelectLocationActivity;
import com.mx.torvazo.model.StudyRouster;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.LoginEndpoints;

/** Issue 11: a user without an area (lisi) completes name, sex and area after login and is let in. */
@RunWith(RobolectricTestRunner.class)
public class InfoPerfectActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void userWithoutAreaCompletesInfoAndIsLetIn() throws Exception {
		// The real login screen is used instead of Session.login, so the redirect to
		// InfoPerfectActivity can be seen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("lisi");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		portal.waitUntil(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(InfoPerfectActivity.class.getName(), next.getComponent().getClassName());
		InfoPerfectActivity info = Session.start(InfoPerfectActivity.class, next);
		// Waits for the screen's user-info request; settle then lets its answer fill the fields
		// before they are read.
		portal.waitUntil(() -> portal.server().requests().contains("POST api.example/get_userinfo.action"));
		portal.settle();
		assertEquals("李四", text(info, R.id.user_name_text));
		assertEquals("13800000002", text(info, R.id.tel_num));

		// name, through the text edit screen
		info.findViewById(R.id.user_name).performClick();
		// The name row opens ChangeTextViewContents for a result, passing the current name as
		// "contents".
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("李四", edit.intent.getStringExtra("contents"));
		ChangeTextViewContents change = Session.start(ChangeTextViewContents.class, edit.intent);
		((EditText) change.findViewById(R.id.org_change_text)).setText("李思思");
		change.findViewById(R.id.org_change_save).performClick();
		passBack(info, edit, change);
		assertEquals("李思思", text(info, R.id.user_name_text));

		// sex, through the dialog
		info.findViewById(R.id.user_sex).performClick();
		// Choosing the woman button shows "女" here, and the value is later saved on the server as
		// "N".
		ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
		assertEquals("女", text(info, R.id.user_sex_text));

		// no area yet: refused, nothing sent
		info.findViewById(R.id.commit_btn).performClick();
		assertEquals("您未填写所在地！", ShadowToast.getTextOfLatestToast());
		portal.settle();
		assertFalse(portal.server().requests().contains("POST api.example/modify_userinfo.action"));
		assertFalse(info.isFinishing());

		// area: province -> city (list handed down) -> district (loaded), the pick passed up the chain
		info.findViewById(R.id.user_location).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// Request code 200 is what the info screen gives the area pick.
		assertEquals(200, pick.requestCode);
		SelectLocationActivity provinces = Session.start(SelectLocationActivity.class, pick.intent);
		ListView provinceList = (ListView) provinces.findViewById(R.id.listview_right);
		portal.waitUntil(() -> provinceList.getAdapter().getCount() == 2);
		provinceList.performItemClick(null, 0, 0); // 广西壮族自治区
		ShadowActivity.IntentForResult toCities = shadowOf(provinces).getNextStartedActivityForResult();
		SelectLocationActivity cities = Session.start(SelectLocationActivity.class, toCities.intent);
		ListView cityList = (ListView) cities.findViewById(R.id.listview_right);
		// The city list arrives in the intent from the province level, so its count is asserted
		// without a wait.
		assertEquals(2, cityList.getAdapter().getCount());
		cityList.performItemClick(null, 0, 0); // 南宁市
		ShadowActivity.IntentForResult toDistricts = shadowOf(cities).getNextStartedActivityForResult();
		SelectLocationActivity districts = Session.start(SelectLocationActivity.class, toDistricts.intent);
		ListView districtList = (ListView) districts.findViewById(R.id.listview_right);
		// The district level loads from the server, hence the wait here.
		portal.waitUntil(() -> districtList.getAdapter().getCount() == 3);
		districtList.performItemClick(null, 0, 0); // 兴宁区, a leaf
		// Results go back innermost first: district to city, city to province, province to info
		// screen, each with its own request code.
		passBack(cities, toDistricts, districts);
		passBack(provinces, toCities, cities);
		passBack(info, pick, provinces);
		assertEquals("广西壮族自治区南宁市兴宁区", text(info, R.id.location));

		// saved on the server, then the tabs open
		info.findViewById(R.id.commit_btn).performClick();
		portal.waitUntil(info::isFinishing);
		assertEquals(MainTabActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("个人信息更新成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> lisi = LoginEndpoints.findUser(portal.server(), "lisi");
		assertEquals("李思思", lisi.get("truename"));
		assertEquals("N", lisi.get("sex"));
		// The area id saved is 450102, the id of the district picked at the deepest level.
		assertEquals("450102", lisi.get("areaid"));
	}

	@Test
	public void pickerClosedWithoutAPickKeepsTheScreen() throws Exception {
		// Started directly with no login, since only the picker path is exercised.
		InfoPerfectActivity info = Robolectric.buildActivity(InfoPerfectActivity.class).setup().get();
		info.findViewById(R.id.user_location).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		SelectLocationActivity provinces = Session.start(SelectLocationActivity.class, pick.intent);
		// Back finishes the picker without setting a result, and passBack still delivers that
		// empty result.
		provinces.onBackPressed();
		passBack(info, pick, provinces);
		assertEquals("", text(info, R.id.location));
		assertFalse(info.isFinishing());
	}

	@Test
	public void saveAnsweredWithAPageThatIsNotJsonIsNoSuccess() throws Exception {
		InfoPerfectActivity info = Robolectric.buildActivity(InfoPerfectActivity.class).setup().get();
		// Lets the screen's own user-info load finish on the test server before the proxy is
		// pointed elsewhere.
		portal.waitUntil(() -> portal.count("/get_userinfo.action") == 1);
		portal.settle();
		// a server that answers 200 with an HTML page; PortalRule restores the proxy port afterwards
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html>系统维护中</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		// Points the HTTP proxy port at this server, so the save request receives the HTML page
		// with status 200.
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		try {
			StudyRouster r = new StudyRouster();
			r.setJid("lisi");
			r.setNickName("李四");
			r.setSex("N");
			r.setLocal("广西壮族自治区南宁市兴宁区");
			// A 200 answer whose body is not JSON must still make updateRouster return false.
			assertFalse(new InfoPerfectActivtyControl(info, r).updateRouster(r, "450102"));
		} finally {
			// Stopped in finally, so the server is shut down even when the assertion fails.
			page.stop(0);
		}
	}

	/** The child finished with a result: hand it to the parent with the request code it was started with. */
	private static void passBack(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
		// The child must have finished, which is also when its result code and data are set.
		assertTrue(child.isFinishing());
		shadowOf(parent).callOnActivityResult(request.requestCode, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
