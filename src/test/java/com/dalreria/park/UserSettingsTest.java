/*
 * Exercises the user info screen and its sub-screens: showing the user and logging out, changing
 * name, phone, password and avatar, and binding accounts by phone or third party. info logs in and
 * opens the user info screen from the side menu. open starts each sub-screen from the intent the
 * tapped row fired and returns its controller, so a test can pause and resume it to reload. Checks
 * read the screens, the stored preferences and the server rows.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalreria.park.main.*;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UserSettingsTest extends AppTestBase {
	/** Taps a row of `from` and starts the screen it opens. */
	static <T extends Activity> ActivityController<T> open(Activity from, int row, Class<T> type) {
		click(from, row);
		// Consuming the started intent and checking its class makes the tap's target part of the
		// test; building from that intent keeps its extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Logs in; the side menu's user row opens the user info screen. */
	ActivityController<UserInfoActivity> info(String name) {
		login(name, "123456");
		return open(start(MainActivity.class), R.id.ll_user_info, UserInfoActivity.class);
	}

	static void toast(Activity a, int button, String text) {
		click(a, button);
		awaitToast(text);
	}

	@Test
	public void userInfoShowsUserAndLogsOut() {
		login("demo", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("demo", text(main.get(), R.id.tv_name));
		UserInfoActivity u = open(main.get(), R.id.ll_user_info, UserInfoActivity.class).get();
		assertEquals("demo", text(u, R.id.user_name));
		assertEquals("138xxxx0001", text(u, R.id.phone));
		await(() -> ((ImageView) u.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
		click(u, R.id.btn_exit);
		assertTrue(u.isFinishing());
		// AUTO_LOGIN is read with a default of true, so the check fails if logout never wrote the
		// key.
		assertFalse(app.isLogin() || sp.getBoolean("AUTO_LOGIN", true));
		main.pause().resume();
		// After logout the resumed menu shows the login label in place of a name.
		assertEquals("登录", text(main.get(), R.id.tv_name));
	}

	@Test
	public void changeUserName() {
		ActivityController<UserInfoActivity> info = info("demo");
		UserNameUpdateActivity n = open(info.get(), R.id.ll_user_name, UserNameUpdateActivity.class).get();
		// The password is checked before the new name, so an empty form reports it first.
		toast(n, R.id.btn_submit, "密码不能为空！");
		type(n, R.id.user_pwd, "123456");
		toast(n, R.id.btn_submit, "用户名不能为空！");
		type(n, R.id.user_name, "demo2");
		toast(n, R.id.btn_submit, "修改成功！");
		assertTrue(n.isFinishing());
		info.pause().resume();
		assertEquals("demo2", text(info.get(), R.id.user_name));
		assertEquals("demo2", sp.getString("USER_NAME", ""));
	}

	@Test
	public void changePhoneWithSmsCode() {
		ActivityController<UserInfoActivity> info = info("demo");
		UserPhoneUpdateActivity p = open(info.get(), R.id.ll_phone_update, UserPhoneUpdateActivity.class).get();
		type(p, R.id.phone, "13900000009");
		toast(p, R.id.btn_getcode, "获取成功！");
		String code = server.smsCode("13900000009");
		type(p, R.id.user_pwd, "123456");
		// The wrong code always differs from the real one.
		type(p, R.id.sign_text, code.equals("000000") ? "111111" : "000000");
		toast(p, R.id.btn_submit, "验证码错误");
		type(p, R.id.sign_text, code);
		toast(p, R.id.btn_submit, "修改成功！");
		info.pause().resume();
		// The new number shows masked on the reloaded info screen and is saved in full to
		// preferences.
		assertEquals("139xxxx0009", text(info.get(), R.id.phone));
		assertEquals("13900000009", sp.getString("PHONE", ""));
	}

	@Test
	public void changePassword() {
		ActivityController<UserInfoActivity> info = info("demo");
		UserPwdUpdateActivity p = open(info.get(), R.id.ll_pwd_update, UserPwdUpdateActivity.class).get();
		toast(p, R.id.btn_submit, "密码不能为空！");
		type(p, R.id.user_pwd_old, "111111");
		type(p, R.id.user_pwd_new, "abcdef");
		type(p, R.id.user_pwd_confirm, "abcdeg");
		// The mismatch is reported before the old password is checked, since the old one here is
		// still wrong.
		toast(p, R.id.btn_submit, "两次输入的密码不一致！");
		type(p, R.id.user_pwd_confirm, "abcdef");
		toast(p, R.id.btn_submit, "原密码错误！");
		type(p, R.id.user_pwd_old, "123456");
		toast(p, R.id.btn_submit, "修改成功！");
		assertEquals("abcdef", sp.getString("PASSWORD", ""));
		// The new password reaches both the preferences and the server's user row.
		assertEquals("abcdef", server.rows("Users").get(0).get("pwd"));
	}

	@Test
	public void changeAvatarUploadsAndShowsIt() {
		ActivityController<UserInfoActivity> info = info("owner");
		UserPicUpdateActivity p = open(info.get(), R.id.ll_user_pic, UserPicUpdateActivity.class).get();
		click(p, R.id.btn_photos);
		// The picker is started for a result, so its intent comes from the for-result queue.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An absolute file URI of the stub image is returned as the picked content.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/files/head.png").getAbsoluteFile())));
		awaitToast("修改成功！");
		await(() -> ((ImageView) p.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
		assertTrue(app.getLoginUser().getAttachmentPath().endsWith("/head.png"));
		info.pause().resume();
		await(() -> ((ImageView) info.get().findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void bindPhoneWithSmsCode() {
		ActivityController<SettingsBindActivity> list = open(info("demo").get(), R.id.ll_bind, SettingsBindActivity.class);
		ListView lv = list.get().findViewById(R.id.view_incidents);
		// The bound-account list starts with a single row.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		UserPhoneBindActivity b = open(list.get(), R.id.btn_submit, UserPhoneBindActivity.class).get();
		type(b, R.id.phone, "13800000003");
		toast(b, R.id.btn_getcode, "获取成功！");
		type(b, R.id.sign_text, server.smsCode("13800000003"));
		type(b, R.id.user_pwd, "123456");
		toast(b, R.id.btn_submit, "修改成功！");
		assertTrue(b.isFinishing());
		list.pause().resume();
		await(() -> lv.getAdapter().getCount() == 2);
		// The newly bound account is added as the second row.
		assertEquals("parker", ((java.util.Map<?, ?>) lv.getAdapter().getItem(1)).get("userName"));
	}

	@Test
	public void thirdPartyBindingTicksQq() {
		ActivityController<UserInfoActivity> info = info("owner");
		// A WeChat binding for user 2 is added before the screen opens, so its check box should
		// start ticked.
		server.rows("OAuth2").add(new java.util.HashMap<>(java.util.Map.of("id", 2, "userId", 2, "type", 2, "signText", "WX-OPENID-OWNER", "token", "", "remark", "Wechat")));
		UserThirdBindActivity t = open(info.get(), R.id.ll_third, UserThirdBindActivity.class).get();
		CheckBox qq = t.findViewById(R.id.checkbox1);
		// The dialog shown while bindings load must close before the boxes are read.
		await(() -> !ShadowDialog.getLatestDialog().isShowing()); // bindings loaded
		assertFalse(qq.isChecked());
		assertTrue(((CheckBox) t.findViewById(R.id.checkbox2)).isChecked()); // the WeChat binding
		qq.performClick();
		awaitToast("QQ绑定成功！");
		// Reopening the screen loads bindings from the server again, where the QQ binding now
		// exists.
		CheckBox ticked = open(info.get(), R.id.ll_third, UserThirdBindActivity.class).get().findViewById(R.id.checkbox1);
		await(ticked::isChecked);
	}
}
