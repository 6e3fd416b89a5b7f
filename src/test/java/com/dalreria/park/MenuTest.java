/*
 * Tests for the side menu and the main screen's extras: which menu entries need a login or a
 * position, the update offer, the distance tool, the double-back exit and the Test screen. Most
 * entry checks read the next started intent's class name without launching the screen; next() is
 * used where the screen must actually open.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalreria.park.main.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {
	/**
	 * GATED and SCREENS are matched by index: the i-th entry opens the i-th screen once logged in.
	 */
	static final int[] GATED = { R.id.ll_user_info, R.id.item_mypark, R.id.item_mycar, R.id.item_wallet, R.id.item_coupons, R.id.item_ticket,
			R.id.item_history, R.id.item_settings };
	static final Class<?>[] SCREENS = { UserInfoActivity.class, MyParkActivity.class, MyCarActivity.class, MyWalletActivity.class,
			MyTicketActivity.class, GetTicketActivity.class, MyOrderListActivity.class, SettingsActivity.class };

	static String started(Activity a) {
		// Each call consumes the queued intent, so the next call sees the next start. The short
		// name is relative to the package, as in .main.LoginActivity.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void menuEntriesOpenTheirScreensOrLogin() {
		MainActivity a = start(MainActivity.class);
		await(() -> MapTest.lots(a).size() == 4);
		ArrayList<View> menu = new ArrayList<>();
		// The menu button is found by its visible text rather than by an id.
		a.getWindow().getDecorView().findViewsWithText(menu, "菜单", View.FIND_VIEWS_WITH_TEXT);
		menu.get(0).performClick();
		assertTrue(a.findViewById(R.id.item_mypark).isShown());
		for (int id : GATED) {
			click(a, id);
			assertEquals(".main.LoginActivity", started(a));
		}
		// Messages, btn_right and About open without a login.
		click(a, R.id.item_message);
		assertEquals(".main.NoticeActivity", started(a));
		click(a, R.id.btn_right);
		assertEquals(".main.NoticeActivity", started(a));
		click(a, R.id.item_about);
		next(a, AboutActivity.class);
		click(a, R.id.item_findcar);
		assertEquals("该功能尚未开放！", ShadowToast.getTextOfLatestToast());
		// Resetting makes the next assertion see a new toast, not the one just checked.
		ShadowToast.reset();
		click(a, R.id.item_near);
		assertEquals("该功能尚未开放！", ShadowToast.getTextOfLatestToast());
		login("demo", "123456");
		for (int i = 0; i < GATED.length; i++) {
			click(a, GATED[i]);
			next(a, SCREENS[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void entriesNeedingThePositionWaitForIt() {
		login("demo", "123456");
		// created and resumed, but the first position has not come in yet
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
		for (int id : new int[] { R.id.item_wallet, R.id.item_coupons, R.id.item_ticket }) {
			a.findViewById(id).performClick();
			// The wallet, coupons and ticket entries need the current position and start nothing
			// without it.
			assertEquals("未获取到当前坐标，请刷新再试", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	static AlertDialog dialog(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	@Test
	public void appUpdateIsOfferedAndDownloaded() {
		server.rows("AppUpdate").get(0).put("versionNum", 2); // the manifest's versionCode is 1
		MainActivity a = start(MainActivity.class);
		await(() -> dialog("软件升级") != null);
		AlertDialog d = dialog("软件升级");
		// The offer's tips view carries the update text.
		assertEquals("修复若干问题", ((TextView) d.findViewById(R.id.tips)).getText().toString().trim());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the download dialog closes when the file is in; the placeholder is not signed as this app, so it is not installed
		await(() -> dialog("软件更新") != null && !dialog("软件更新").isShowing());
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "UpdateDemo/HappyParking.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void back(Activity a) {
		// Sends both key events, as a real press does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@SuppressWarnings("removal")
	public void distanceToolAndDoubleBack() {
		MainActivity a = start(MainActivity.class);
		await(() -> MapTest.lots(a).size() == 4);
		click(a, R.id.btn1);
		assertEquals("经纬度不能为空,请重新输入", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et1, "30.5850");
		type(a, R.id.et2, "114.2900");
		click(a, R.id.btn1);
		// The tool reports about 73 m for these coordinates, with decimals.
		assertTrue(text(a, R.id.tv_res).matches("73\\.\\d+ 米"));
		back(a);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Reset so the next check needs a fresh warning toast.
		ShadowToast.reset();
		sleep(900);
		back(a); // a second press after 0.8 s only warns again
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// a quick second press leaves the program: trap its System.exit
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(a);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void testScreenShowsTheFirstLot() {
		com.dalreria.park.main.Test t = start(com.dalreria.park.main.Test.class);
		// The value arrives asynchronously, so the test waits for it.
		await(() -> text(t, R.id.name).equals("30.585"));
	}
}
