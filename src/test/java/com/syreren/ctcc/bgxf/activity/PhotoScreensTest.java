package com.syreren.ctcc.bgxf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 13: the two picture screens of the other version show the picture at the URL they are given. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	private static final String PICTURE = "http://app.portal.example/icons/news.png"; // 96 x 96

	@Rule
	public PortalRule portal = new PortalRule();

	private int shownWidth(ImageView view) throws Exception {
		portal.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void photoBrowserShowsThePictureAndATapCloses() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		PhotoBrowserActivity screen = Session.start(PhotoBrowserActivity.class,
				new Intent(tabs, PhotoBrowserActivity.class).putExtra("thisImgPath", PICTURE));
		ImageView image = (ImageView) screen.findViewById(R.id.img_iv);
		assertEquals(96, shownWidth(image));
		image.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showPhotoShowsThePictureUnderItsToolbar() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ShowPhototActivity.actionStart(tabs, PICTURE);
		Intent started = shadowOf((Activity) tabs).getNextStartedActivity();
		ShowPhototActivity screen = Session.start(ShowPhototActivity.class, started);
		assertEquals(96, shownWidth((ImageView) screen.findViewById(R.id.iv_photo)));
		Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
		assertTrue(toolbar.getNavigationIcon() != null);
		toolbar.getChildAt(0).performClick(); // the back arrow
		assertTrue(screen.isFinishing());
	}
}
