/*
 * Tests for the login screen, each reaching it from the side menu's user row while logged out.
 * They cover password login by phone number, the input checks, a QQ login that registers its open
 * id, and the Weibo, WeChat and forgotten-password entries. Results are read from the
 * application's login state and the server's rows.
 */
package com.dalreria.park;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import com.dalreria.park.main.ForgetPwdActivity;
import com.dalreria.park.main.LoginActivity;
import com.dalreria.park.main.MainActivity;
import com.dalreria.park.main.MyCarSubmitActivity;
import com.dalreria.park.view.MyWebView;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	/** The side menu's user row opens the login screen while logged out. */
	static LoginActivity openLogin() {
		MainActivity m = start(MainActivity.class);
		click(m, R.id.ll_user_info);
		return next(m, LoginActivity.class);
	}

	@Test
	public void loginByPhoneLoadsParkStatusAndCars() {
		LoginActivity l = openLogin();
		type(l, R.id.user_name, "13800000003");
		type(l, R.id.user_pwd, "123456");
		click(l, R.id.login);
		await(l::isFinishing);
		assertTrue(app.isLogin());
		// The phone number belongs to parker, who holds space B-02 (park status 2) and one car, so
		// no add-car screen follows.
		assertEquals("parker", app.getLoginUser().getUserName());
		assertEquals(2, app.getParkStatus());
		assertEquals("B-02", app.getSpaceId());
		assertEquals(1, app.getCarNum());
		assertNull(shadowOf(l).getNextStartedActivity());
		assertTrue(sp.getBoolean("AUTO_LOGIN", false));
	}

	@Test
	public void loginChecksAndNoCarOpensAddCar() {
		LoginActivity l = openLogin();
		click(l, R.id.login);
		// The user name is checked before the password, and neither check needs the server.
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		type(l, R.id.user_name, "owner");
		click(l, R.id.login);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(l, R.id.user_pwd, "654321");
		click(l, R.id.login);
		awaitToast("密码错误");
		assertFalse(app.isLogin());
		type(l, R.id.user_pwd, "123456");
		click(l, R.id.login);
		// A user with no car is sent to the add-car screen, and the login screen closes.
		next(l, MyCarSubmitActivity.class);
		assertTrue(l.isFinishing());
		assertEquals(0, app.getCarNum());
	}

	@Test
	public void qqRegistersOpenIdThenLogsIn() {
		LoginActivity l = openLogin();
		String openId = QQAuth.openId(app);
		click(l, R.id.iv_qq); // unknown openid: registered, then logged in
		next(l, MyCarSubmitActivity.class);
		// The open id is stored as the OAuth2 row's signText.
		assertTrue(server.rows("OAuth2").stream().anyMatch(r -> openId.equals(r.get("signText"))));
		assertTrue(app.isLogin());
		// The generated name is QQ_ plus the open id's last six characters, so an id ending 4F2A19
		// gives QQ_4F2A19.
		assertEquals("QQ_" + openId.substring(openId.length() - 6), app.getLoginUser().getUserName());
	}

	@Test
	public void weiboAuthorisesWechatSendsRequestForgotPasswordOpensPage() {
		LoginActivity l = openLogin();
		click(l, R.id.iv_sina);
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权成功uid: "));
		click(l, R.id.iv_wechat);
		// The WeChat button sends an auth request for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
		click(l, R.id.forgetpwd);
		ForgetPwdActivity f = next(l, ForgetPwdActivity.class);
		assertEquals("http://m.parking.example/find-password.html", shadowOf((MyWebView) f.findViewById(R.id.wv)).getLastLoadedUrl());
	}
}
