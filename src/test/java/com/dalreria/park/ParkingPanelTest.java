/*
 * Covers the floating panel MainActivity shows for a user's current reservation. The tests reserve
 * a space from the map popup, then unlock, navigate and cancel from the panel. They also check
 * that the elapsed-time timer stops with the screen and that navigation is refused while the user
 * stands at the lot. panel logs in and waits for that panel to show before a test reads it.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.baidu.location.LocationClient;
import com.dalreria.park.main.BNDemoGuideActivity;
import com.dalreria.park.main.MainActivity;
import com.dalreria.park.main.MyOrderDetailsActivity;
import com.dalreria.park.main.SetSpacesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ParkingPanelTest extends AppTestBase {
	static MainActivity panel(AppTestBase t, String user) {
		t.login(user, "123456");
		MainActivity a = start(MainActivity.class);
		// Waiting for the panel keeps a test from reading its fields before it is shown.
		await(() -> a.findViewById(R.id.ll_floating_layer).getVisibility() == View.VISIBLE);
		return a;
	}

	static String message(AlertDialog d) {
		// A missing dialog gives null, so this can be polled inside await before any dialog
		// exists.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void reserveALaneSpace() {
		login("demo", "123456");
		MainActivity a = start(MainActivity.class);
		MapTest.popup(a, 3).findViewById(R.id.ll_grab).performClick();
		SetSpacesActivity s = next(a, SetSpacesActivity.class);
		assertEquals("武汉广场预定停车场", text(s, R.id.name));
		assertEquals("可定车位(3/3)", text(s, R.id.sum));
		// Submit is pressed only after an option in the group has been checked.
		await(() -> ((android.widget.RadioGroup) s.findViewById(R.id.ll_item2)).getCheckedRadioButtonId() != -1);
		click(s, R.id.btn_submit);
		awaitToast("预定成功！");
		assertEquals(1, ((Number) GrabSpacesTest.space(this, 9).get("destineUserId")).intValue());
		MainActivity m = next(s, MainActivity.class);
		await(() -> m.findViewById(R.id.ll_floating_layer).getVisibility() == View.VISIBLE);
		assertEquals("D-01", text(m, R.id.lot_number));
		assertEquals("鄂A12345", text(m, R.id.carNumber));
	}

	@Test
	public void panelUnlocksNavigatesAndCancels() {
		MainActivity a = panel(this, "parker");
		assertEquals("江汉路共享停车场", text(a, R.id.lot_name));
		assertEquals("B-02", text(a, R.id.lot_number));
		assertEquals("鄂A88888", text(a, R.id.carNumber));
		assertEquals("73m", text(a, R.id.distance));
		// The start time is shown as year, month, day, hour and minute in Chinese units.
		assertTrue(text(a, R.id.time).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d时\\d\\d分"));
		await(() -> text(a, R.id.already_time).startsWith("25分"));
		click(a, R.id.btn_unlock);
		awaitToast("开锁成功");
		assertEquals("open", server.gateway().state("2"));
		click(a, R.id.btn_navi);
		next(a, BNDemoGuideActivity.class);
		click(a, R.id.tv_cancel);
		// The fee in the message goes with the 25 minutes already reserved; the dialog is polled
		// since it may not exist right after the tap.
		await(() -> "已预定25分钟，取消需支付5.0元，确认取消？".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("退订成功！");
		next(a, MyOrderDetailsActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.ll_floating_layer).getVisibility());
		// Cancelling puts space 5 back to status 1.
		assertEquals(1, ((Number) GrabSpacesTest.space(this, 5).get("status")).intValue());
	}

	@Test
	public void panelTimerStopsWithTheScreen() {
		login("parker", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		await(() -> text(a, R.id.already_time).startsWith("25分"));
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The text is blanked after the screen is destroyed; a timer still ticking would rewrite
		// it within the 1.5 seconds slept.
		type(a, R.id.already_time, "");
		MenuTest.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(a, R.id.already_time));
	}

	@Test
	public void tooCloseToNavigateUntilTheUserMoves() throws Exception {
		LocationClient.setTestLocation(30.5850, 114.2900, "武汉市", "江汉路1号");
		MainActivity a = panel(this, "parker");
		assertEquals("0m", text(a, R.id.distance));
		click(a, R.id.btn_navi);
		awaitToast("距离过近无法导航");
		// the next fix (the SDK sends one a second) comes from 73 m away
		LocationClient.setTestLocation(LAT, LNG, "武汉市", "江汉路");
		// The location client is reached through reflection to ask for a new fix at once instead
		// of waiting for the periodic one.
		java.lang.reflect.Field client = MainActivity.class.getDeclaredField("mLocClient");
		client.setAccessible(true);
		((LocationClient) client.get(a)).requestLocation();
		await(() -> text(a, R.id.distance).equals("73m"));
		click(a, R.id.btn_navi);
		next(a, BNDemoGuideActivity.class);
	}
}
