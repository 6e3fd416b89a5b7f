/*
 * Drives the owner's "my spaces" screens end to end against the stub server. Each test logs in and
 * opens MyParkActivity through MainActivity's side menu. It then walks into submitting, details,
 * share times, pending applications or income, checking both the screens and the server's rows.
 * The shared park controller lets a test pause and resume the list so it loads again after the
 * server changes. Row helpers build views straight from the list's adapter, and confirm checks a
 * dialog's message before pressing its positive button.
 */
package com.dalreria.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalreria.park.main.MainActivity;
import com.dalreria.park.main.MyParkActivity;
import com.dalreria.park.main.MyParkDetailsActivity;
import com.dalreria.park.main.MyParkIncomeActivity;
import com.dalreria.park.main.MyParkNoPassActivity;
import com.dalreria.park.main.MyParkSettingActivity;
import com.dalreria.park.main.MyParkSubmitActivity;
import com.dalreria.park.main.MyParkTimeActivity;
import com.dalreria.park.main.PicSubmitActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Owner's spaces (my spaces, submitting, details, share times, pending spaces, income), from the side menu's "my spaces" entry. */
public class MyParkTest extends AppTestBase {
	/**
	 * Set by openMyPark so a test can call pause().resume() on it, which makes the list fetch
	 * again; it is null until openMyPark runs.
	 */
	ActivityController<MyParkActivity> park;

	/** Logs in, opens "my spaces" from MainActivity's side menu and waits for n rows. */
	MyParkActivity openMyPark(String user, int n) {
		login(user, "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.item_mypark);
		// getNextStartedActivity consumes the intent, so the menu tap must have started exactly
		// the screen asserted next; building from this intent keeps any extras it carries.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MyParkActivity.class.getName(), i.getComponent().getClassName());
		park = Robolectric.buildActivity(MyParkActivity.class, i).setup();
		list(park.get(), n);
		return park.get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.view_incidents);
	}

	static View row(Activity a, int pos) {
		ListView lv = list(a);
		// A null convert view makes the adapter inflate a fresh row from its current data, so no
		// layout pass of the ListView is needed.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String rowText(Activity a, int pos, int id) {
		return cell(list(a), pos, id);
	}

	static void tapRow(Activity a, int pos) {
		// No row view is passed, so the click listener gets only the position, which is reused
		// here as the id.
		list(a).performItemClick(null, pos, pos);
	}

	static void confirm(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message first keeps a test from confirming some other dialog that happens
		// to be the latest.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Picks a PNG in PicSubmitActivity, which uploads it, and hands its result back to the submit screen. */
	void pickPicture(MyParkSubmitActivity submit, int id, String title) throws Exception {
		click(submit, id);
		// peek leaves the intent queued for next() to consume, while this copy is kept to route
		// the picker's result back as the same request.
		Intent request = shadowOf(submit).peekNextStartedActivity();
		PicSubmitActivity pic = next(submit, PicSubmitActivity.class);
		assertEquals(title, text(pic, R.id.tv_title));
		click(pic, R.id.btn_photos);
		Intent pick = shadowOf(pic).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The stub image is copied to a temporary file that is deleted when the JVM exits, and its
		// file URI is returned as the picked content.
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		Files.copy(Paths.get("stubs/files/idcard.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload runs asynchronously, so the test waits for the picture screen to finish
		// before reading its result.
		await(pic::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pic).getResultCode());
		// The picture screen's own result intent is replayed to the submit screen against the
		// original request, the way the framework would return it.
		shadowOf(submit).receiveResult(request, Activity.RESULT_OK, shadowOf(pic).getResultIntent());
		shown(submit, id);
	}

	/** The picture is loaded as the cell's background, over the grey placeholder. */
	static void shown(Activity a, int id) {
		await(() -> a.findViewById(id).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void submitPendingSpaceSeeItAndCancelIt() throws Exception {
		MyParkActivity a = openMyPark("demo", 3); // seeded application + owner's two linked spaces
		assertEquals("A-09", rowText(a, 0, R.id.code));
		assertEquals("关联车位", rowText(a, 1, R.id.status));
		click(a, R.id.add);
		MyParkSubmitActivity s = next(a, MyParkSubmitActivity.class);
		// Each row holds the field id as text, the value to type, and the toast expected while
		// that field is still empty.
		String[][] steps = { { "" + R.id.name, "汉口停车场", "停车场名称不能为空" }, { "" + R.id.address, "中山大道8号", "停车场地址不能为空" },
				{ "" + R.id.idNum, "420102199001015678", "身份证号不能为空" } };
		// Every pass submits before filling its field, which also fixes the validation order:
		// name, then address, then ID number.
		for (String[] step : steps) {
			click(s, R.id.submit);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			type(s, Integer.parseInt(step[0]), step[1]);
		}
		click(s, R.id.submit);
		assertEquals("请提供权利人身份证照片", ShadowToast.getTextOfLatestToast());
		pickPicture(s, R.id.add_pic2, "身份证照片");
		click(s, R.id.submit);
		assertEquals("请提供产权证或者租赁合同照片", ShadowToast.getTextOfLatestToast());
		pickPicture(s, R.id.add_pic1, "产权证或租赁合同照片");
		type(s, R.id.code, "H-01");
		click(s, R.id.submit);
		awaitToast("新增成功！");
		assertTrue(s.isFinishing());
		// Index 1 is the new application, after the one seeded row.
		Map<String, Object> added = server.rows("MySpaces").get(1);
		assertEquals("汉口停车场", added.get("name"));
		assertEquals(12, num(added.get("idImg")), 0); // the ID card went first
		assertEquals(13, num(added.get("proveImg")), 0);

		// Pausing and resuming reloads the list, now one row longer with the new application
		// second.
		park.pause().resume();
		list(a, 4);
		assertEquals("H-01", rowText(a, 1, R.id.code));
		tapRow(a, 1);
		MyParkNoPassActivity np = next(a, MyParkNoPassActivity.class);
		assertEquals("汉口停车场", text(np, R.id.lotname));
		assertEquals("中山大道8号", text(np, R.id.address));
		// Only the first six and the last four digits of the ID number are shown.
		assertEquals("420102xxxxxxxx5678", text(np, R.id.idNum));
		shown(np, R.id.add_pic1);
		shown(np, R.id.add_pic2);
		click(np, R.id.delete);
		confirm("确认取消申请？");
		awaitToast("取消成功!");
		// Cancelling deletes the application row itself, leaving only the seeded one.
		assertEquals(1, server.rows("MySpaces").size());
		park.pause().resume();
		list(a, 3);

		tapRow(a, 1); // a linked user's space: its share times, without the owner's buttons
		MyParkDetailsActivity d = next(a, MyParkDetailsActivity.class);
		assertEquals("关联车位", text(d, R.id.tv_title));
		assertEquals(View.GONE, d.findViewById(R.id.btn_setting).getVisibility());
		list(d, 2);
		assertEquals(View.GONE, row(d, 0).findViewById(R.id.park_time_delete).getVisibility());
	}

	@Test
	public void openAndCloseLockThenListIncome() {
		MyParkActivity a = openMyPark("owner", 2);
		assertEquals("已审核", rowText(a, 0, R.id.status));
		assertEquals("A-01", rowText(a, 0, R.id.code));
		row(a, 0).findViewById(R.id.my_park_open).performClick();
		confirm("确认降锁？");
		awaitToast("开锁成功");
		assertEquals("open", server.gateway().state("128"));
		row(a, 0).findViewById(R.id.my_park_close).performClick();
		confirm("确认升锁？");
		awaitToast("关锁成功");
		assertEquals("closed", server.gateway().state("128"));

		Map<String, Object> first = server.rows("Orders").get(0); // A-01, the first income row, started at noon
		// The first eleven characters keep the date and the space before the time, so a
		// "yyyy-MM-dd hh:mm:ss" value becomes that date at 12:05:00.
		first.put("timeFrom", ((String) first.get("timeFrom")).substring(0, 11) + "12:05:00");
		click(a, R.id.ll_income);
		MyParkIncomeActivity inc = next(a, MyParkIncomeActivity.class);
		// Counts the orders on space ids up to 2 that have a positive settled sum; the income list
		// must show exactly that many rows.
		long n = server.rows("Orders").stream().filter(o -> num(o.get("spacesId")) <= 2 && num(o.get("settleSum")) > 0).count();
		list(inc, (int) n);
		assertTrue(rowText(inc, 0, R.id.spaceName).startsWith("江汉路共享停车场 - A-0"));
		assertTrue(rowText(inc, 0, R.id.timeFrom).endsWith("12时05分"));

		server.rows("Spaces").get(1).put("type", null); // A-02 without its type: the reload says so and hides its progress
		park.pause().resume();
		awaitToast("当前网络异常,请检查网络设置");
		// The error toast must come with the loading dialog already dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A null value counts as 0; anything else is parsed from its string form, so integers, doubles
	 * and numeric strings compare alike, and a non-numeric value throws NumberFormatException.
	 */
	static double num(Object v) {
		return v == null ? 0 : Double.parseDouble(String.valueOf(v));
	}

	@Test
	public void shareTimesShareAndDeleteSpace() {
		MyParkActivity a = openMyPark("owner", 2);
		tapRow(a, 0);
		// Built from the started intent with its own controller so the details list can be
		// reloaded later by pausing and resuming.
		ActivityController<MyParkDetailsActivity> dc = Robolectric.buildActivity(MyParkDetailsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		MyParkDetailsActivity d = dc.get();
		assertEquals("江汉路共享停车场", text(d, R.id.lotname));
		assertEquals("A-01", text(d, R.id.code));
		list(d, 2);
		// Two share times are seeded for this space.
		assertTrue(rowText(d, 0, R.id.tv_day).endsWith("08:00 - 18:00"));

		click(d, R.id.add);
		MyParkTimeActivity t = next(d, MyParkTimeActivity.class);
		click(t, R.id.btn_submit);
		awaitToast("请选择日期");
		((CheckBox) t.findViewById(0)).setChecked(true);
		((CheckBox) t.findViewById(2)).setChecked(true);
		((Spinner) t.findViewById(R.id.time_from)).setSelection(20);
		// Idling the main looper delivers the spinner's selection callback before submit reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(t, R.id.btn_submit);
		awaitToast("新增成功！");
		// The two seeded times plus one new row per ticked day.
		assertEquals(4, server.rows("Schedule").size());
		assertTrue(server.rows("Schedule").get(2).get("timeTo").toString().endsWith(" 22:00:00"));

		dc.pause().resume();
		list(d, 4);
		row(d, 0).findViewById(R.id.park_time_delete).performClick();
		confirm("确认删除？");
		awaitToast("删除成功！");
		list(d, 3);

		click(d, R.id.iv_share);
		assertEquals("我在江汉路共享停车场出租停车位，快来预定吧！", OnekeyShare.lastShown.text);

		click(d, R.id.btn_setting);
		MyParkSettingActivity st = next(d, MyParkSettingActivity.class);
		assertEquals("江汉路1号", text(st, R.id.name));
		click(st, R.id.btn_delete);
		awaitToast("删除成功!");
		// Deleting from the settings screen removes the Spaces row with id 1 on the server.
		assertTrue(server.rows("Spaces").stream().noneMatch(r -> num(r.get("id")) == 1));
	}
}
