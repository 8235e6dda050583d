package com.party.building.mylibrary.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: the carrier service modules open their stand-ins, which show the user's number. */
@RunWith(RobolectricTestRunner.class)
public class CarrierStandInsTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void carrierModulesShowTheNumber() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		String[][] modules = { { "zwdh", "政务电话号簿" }, { "zwdx", "政务短信" }, { "ylcx", "余量查询" } };
		for (String[] m : modules) {
			Intent intent = Session.openModule(home, m[0]);
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			assertEquals(m[1], ((TextView) screen.findViewById(android.R.id.title)).getText().toString());
			assertEquals("号码：13800000001", ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
			assertEquals("该服务由运营商提供，此处不可用。",
					((TextView) screen.findViewById(android.R.id.message)).getText().toString());
		}
	}
}
