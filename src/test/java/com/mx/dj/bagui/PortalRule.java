/*
 * Gives each Robolectric test its own local portal server and resets the app's static state around
 * it. before() clears the default EventBus, starts PortalServer, saves the three http proxy
 * properties and points them at the server's port on the loopback address. after() closes and
 * drops the cached DBManager, deletes the app data files, restores or clears each proxy property,
 * then stops the server. The saved map is written in before() and read back in after(). Tests read
 * the server's traffic through server() and count(), and pump the main looper with waitUntil() or
 * settle().
 */
package com.mx.dj.bagui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.mx.torvazo.db.DBManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import portal.PortalServer;

/**
 * Runs the portal server stand-in for one Robolectric test: starts it on a free port, points the
 * JVM's http proxy at it (so the app's http:// URLs reach it unchanged), and afterwards stops it,
 * restores the proxy settings and forgets the app's cached database handle (DBManager keeps it in
 * a static field, which outlives the test).
 */
public class PortalRule extends ExternalResource {

	/**
	 * Only these three keys are saved and restored; any other proxy setting is left as the JVM had
	 * it.
	 */
	private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };

	/**
	 * Holds each property's previous value, or null when it was unset, so after() can choose
	 * between clearing and restoring.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();
	private PortalServer server;

	@Override
	protected void before() throws Throwable {
		// the device's data folder of the app, where DBManager opens the user's database
		appData().mkdirs();
		// Setting the static field to null makes the next EventBus.getDefault() build a new bus
		// for this test.
		forgetEventBus();
		server = PortalServer.start();
		for (String p : PROXY_PROPERTIES) {
			saved.put(p, System.getProperty(p));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// An empty exclusion list sends every host through the proxy, the loopback address
		// included.
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	protected void after() {
		// The database is closed before the files are deleted, so no file is still held open while
		// it is removed.
		forgetDatabase();
		File[] files = appData().listFiles();
		// listFiles() returns null when the folder is missing, which the loop condition allows
		// for; only direct children are deleted, and a non-empty subfolder stays.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		for (String p : PROXY_PROPERTIES) {
			if (saved.get(p) == null) {
				System.clearProperty(p);
			} else {
				System.setProperty(p, saved.get(p));
			}
		}
		server.stop();
	}

	private static File appData() {
		return new File("/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.mx.dj.bagui");
	}

	public PortalServer server() {
		return server;
	}

	/** How many requests the server got that end with this ("METHOD host/path" or the tail of a path). */
	public int count(String request) {
		// Matches by suffix, so "/user_friends.action" counts that path whatever method or host
		// came before it.
		int n = 0;
		for (String r : server.requests()) {
			n += r.endsWith(request) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper until the condition holds (answers arrive from other threads); fails after ~10 s. */
	public void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds of idle plus a 20 ms sleep give the roughly 10 s limit; the condition is
		// checked after each idle, so replies posted from worker threads have run by then.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached; requests seen: " + server.requests());
	}

	/** Lets anything already started finish (for checks that something did NOT happen). */
	public void settle() throws InterruptedException {
		// Ten rounds of idle with a 30 ms sleep, about 300 ms, then one last idle so that work
		// posted during the final sleep also runs; nothing is asserted here.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A fresh default EventBus for each test: the old one keeps the last test's subscribers, and its
	 * main-thread poster stays "busy" when the looper reset dropped its pending message, so no later
	 * onEventMainThread would run.
	 */
	private static void forgetEventBus() {
		try {
			// The field is set to null rather than to a new EventBus, so the library creates the
			// next default instance itself.
			Field f = EventBus.class.getDeclaredField("defaultInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void forgetDatabase() {
		try {
			Field f = DBManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			DBManager db = (DBManager) f.get(null);
			// Only a handle that this test created is closed and cleared; when there is none,
			// nothing happens.
			if (db != null) {
				db.closeDatabase();
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
