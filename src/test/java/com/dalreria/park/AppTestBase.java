/*
 * Base for the Robolectric tests. Before each test it starts a fresh API server, writes that
 * server's address into the userInfo preferences as API_URL and fixes the test location; after the
 * test it stops the server. Server replies arrive on other threads, so the static helpers that
 * start activities and type, click or read views poll with await, which drains the main looper
 * between checks. login and fromMenu chain these helpers to reach a screen the way a user would.
 */
package com.dalreria.park;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.dalreria.park.main.BaiduMapApplication;
import com.dalreria.park.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

/** Starts the replacement server for each test and points the app's API_URL setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Lot 5's coordinates: lots 1, 2, 3 and 5 are within 2 km. */
	public static final double LAT = 30.5855, LNG = 114.2905;
	protected ApiServer server;
	protected BaiduMapApplication app;
	protected SharedPreferences sp;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		app = (BaiduMapApplication) RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("userInfo", 0);
		// commit writes synchronously, so the URL is in place before any activity reads it.
		sp.edit().putString("API_URL", server.baseUrl() + "/api").commit();
		LocationClient.setTestLocation(LAT, LNG, "武汉市", "湖北省武汉市江汉区江汉路");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the work that replies have posted to the main thread, and only
			// then is the condition read. The loop polls every 20 ms and gives up after 10
			// seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the toast with that text. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the activity to start another one, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		await(() -> {
			// Peeking leaves the intent queued, so getNextStartedActivity below can consume it.
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(type.getName());
		});
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling runs whatever the click posted to the main thread before the caller checks the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through the login screen, as a user does. */
	public void login(String name, String pwd) {
		com.dalreria.park.main.LoginActivity login = start(com.dalreria.park.main.LoginActivity.class);
		type(login, R.id.user_name, name);
		type(login, R.id.user_pwd, pwd);
		click(login, R.id.login);
		// The login screen finishing is the sign that the login reply was handled.
		await(() -> login.isFinishing());
	}

	/** Logs demo in, opens the map screen and taps a side-menu entry. */
	public <T extends Activity> T fromMenu(int item, Class<T> type) {
		login("demo", "123456");
		MainActivity main = start(MainActivity.class);
		// A non-empty marker list shows the map has its position and lots before the menu is used.
		await(() -> !((MapView) main.findViewById(R.id.bmapView)).getMap().getMarkers().isEmpty());
		main.toggleMenu(null);
		main.findViewById(item).performClick();
		return next(main, type);
	}

	public static ListView list(Activity a, int rows) {
		ListView l = a.findViewById(R.id.view_incidents);
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	public static String cell(ListView l, int row, int id) {
		// A fresh row view is built with no convertView, so it reflects the adapter's data rather
		// than a recycled on-screen row.
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}
}
