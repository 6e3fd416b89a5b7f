/*
 * Checks the notice list and its detail page, and pull-to-refresh. It also follows the push
 * channel from the push SDK to the server at login, and from a clicked notification to the detail
 * screen. Finally it covers the settings screen's feedback and about pages. Detail pages are
 * checked by the URL last loaded into their web view.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.dalreria.park.main.AboutActivity;
import com.dalreria.park.main.NoticeActivity;
import com.dalreria.park.main.NoticeDetailsActivity;
import com.dalreria.park.main.SettingsActivity;
import com.dalreria.park.main.SettingsFeedbackActivity;

import org.junit.Test;

public class NoticeSettingsTest extends AppTestBase {
	static String page(Activity a) {
		// Reads the URL the shadow web view last loaded, not anything it rendered.
		return shadowOf((WebView) a.findViewById(R.id.wv_url)).getLastLoadedUrl();
	}

	@Test
	public void noticesListAndDetails() {
		NoticeActivity n = fromMenu(R.id.item_message, NoticeActivity.class);
		ListView l = list(n, 2);
		assertEquals("优惠券到账", cell(l, 1, R.id.title));
		l.performItemClick(null, 1, 1);
		NoticeDetailsActivity d = next(n, NoticeDetailsActivity.class);
		assertEquals("优惠券到账", text(d, R.id.tv_title));
		assertEquals(server.baseUrl() + "/pages/notice-2.html", page(d));
	}

	@Test
	public void pullingTheListDownReloadsIt() {
		NoticeActivity n = fromMenu(R.id.item_message, NoticeActivity.class);
		ListView l = list(n, 2);
		// A copy of the first notice, with a new id and title, is added on the server after the
		// list has loaded, so only a reload can show three rows.
		java.util.Map<String, Object> row = new java.util.HashMap<>(server.rows("Notice").get(0));
		row.put("id", 3);
		row.put("title", "新公告");
		server.rows("Notice").add(row);
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 50, moves to 200 and 400, up at 400, all at x 10: a downward drag of 350
		// pixels, with every event sharing one down time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } })
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		list(n, 3);
	}

	@Test
	public void pushChannelSentAtLoginAndClickedNoticeLoadsById() {
		PushManager.startWork(app, 0, "key");
		await(() -> app.getPushChannel() != null);
		login("demo", "123456");
		await(() -> app.getPushChannel().equals(String.valueOf(server.rows("Users").get(0).get("channel"))));

		// The extras carry the notice id as JSON, while the title comes in as its own argument.
		PushManager.notificationClicked(app, "系统公告", "", "{\"id\":1}");
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		NoticeDetailsActivity d = start(NoticeDetailsActivity.class, shadowOf(app).getNextStartedActivity());
		await(() -> "系统公告".equals(text(d, R.id.tv_title)));
		assertEquals(server.baseUrl() + "/pages/notice-1.html", page(d));
	}

	@Test
	public void settingsOpenFeedbackAndAbout() {
		SettingsActivity s = fromMenu(R.id.item_settings, SettingsActivity.class);
		click(s, R.id.ll_feedback);
		SettingsFeedbackActivity f = next(s, SettingsFeedbackActivity.class);
		assertEquals("意见反馈", text(f, R.id.tv_title));
		// The feedback page loads asynchronously, so its URL is awaited rather than asserted at
		// once.
		await(() -> (server.baseUrl() + "/pages/feedback.html").equals(page(f)));
		click(s, R.id.item_about);
		AboutActivity a = next(s, AboutActivity.class);
		assertEquals("版本：1.0", text(a, R.id.version));
	}
}
