/*
 * Walks registration from the login screen: the agreement page, SMS code requests with their phone
 * checks, and each submit validation in order. It ends with a successful sign-up that logs the
 * user in, stores the password and opens adding a car.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dalreria.park.guide.AgreementActivity;
import com.dalreria.park.main.LoginActivity;
import com.dalreria.park.main.MyCarSubmitActivity;
import com.dalreria.park.main.RegisterActivity;
import com.dalreria.park.view.MyWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {
	/**
	 * A number not yet registered on the server, so a code can be requested for it.
	 */
	static final String PHONE = "13900000009";

	/**
	 * Types all three fields on every call so each validation starts from known input, then waits
	 * for its toast.
	 */
	void submit(RegisterActivity r, String code, String pwd, String conf, String toast) {
		type(r, R.id.sign_text, code);
		type(r, R.id.user_pwd, pwd);
		type(r, R.id.user_pwd_confirm, conf);
		click(r, R.id.btn_submit);
		awaitToast(toast);
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensAddCar() {
		LoginActivity l = LoginTest.openLogin();
		click(l, R.id.register);
		RegisterActivity r = next(l, RegisterActivity.class);
		click(r, R.id.agreement);
		AgreementActivity a = next(r, AgreementActivity.class);
		assertEquals("http://m.app.example/RegisterProvision.html", shadowOf((MyWebView) a.findViewById(R.id.wv_agree)).getLastLoadedUrl());
		click(r, R.id.btn_getcode);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.phone, "1390000000");
		click(r, R.id.btn_getcode);
		assertEquals("手机号码错误！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.phone, "13800000001");
		click(r, R.id.btn_getcode);
		awaitToast("该手机号已注册");
		// A refused request leaves the code button enabled, unlike the successful one below.
		assertTrue(r.findViewById(R.id.btn_getcode).isEnabled());
		type(r, R.id.phone, PHONE);
		click(r, R.id.btn_getcode);
		awaitToast("获取成功！");
		assertFalse(r.findViewById(R.id.btn_getcode).isEnabled()); // counting down
		String code = server.smsCode(PHONE);

		submit(r, "", "abcdef", "abcdef", "验证码不能为空！");
		submit(r, code, "", "", "密码不能为空！");
		submit(r, code, "abc", "abc", "密码必须是6-15位！");
		submit(r, code, "abcdef", "abcdeg", "两次输入的密码不一致！");
		// The wrong code is chosen to differ from the real one: 111111 when the real code is
		// 000000.
		submit(r, code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef", "验证码错误");
		submit(r, code, "abcdef", "abcdef", "注册成功！");
		next(r, MyCarSubmitActivity.class); // a new user has no car
		assertTrue(r.isFinishing() && l.isFinishing() && app.isLogin());
		assertEquals(PHONE, app.getLoginUser().getUserName());
		assertEquals("abcdef", sp.getString("PASSWORD", ""));
		assertEquals(0, app.getCarNum());
	}
}
