package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.service.StudyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSmokeTest {
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void myInfo() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		Intent svc = shadowOf(tabs).getNextStartedService();
		Robolectric.buildService(StudyService.class, svc).create().startCommand(0, 1);
		portal.waitUntil(() -> KernerHouse.instance().getMyInfo(tabs) != null);
		assertEquals("张三", KernerHouse.instance().getMyInfo(tabs).getNickName());
		portal.waitUntil(() -> KernerHouse.instance().getRousterGroup().size() == 2);
		System.out.println("REQ " + portal.server().requests());
	}
}
