// Stand-in for the QQ sign-in SDK: login completes an authorisation at once (on the main thread) with this
// install's stable fake openid and a new access token; while the session is valid, login does nothing.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QQAuth {
	private static final QQToken token = new QQToken();
	private final Context context;

	private QQAuth(Context context) {
		this.context = context.getApplicationContext();
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(context);
	}

	/** 本机固定的 QQ openid（首次使用时生成） */
	public static String openId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("qq_sdk_stub", Context.MODE_PRIVATE);
		String id = sp.getString("openid", null);
		if (id == null) sp.edit().putString("openid", id = UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
		return id;
	}

	public boolean isSessionValid() {
		return token.accessToken != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.openId = token.accessToken = null;
	}

	/**
	 * Signs in without QQ's authorisation screen and never calls onError or onCancel; with a
	 * session already held it returns 0 and the listener hears nothing.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		if (isSessionValid()) return 0;
		token.openId = openId(context);
		token.accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("ret", 0);
		m.put("openid", token.openId);
		m.put("access_token", token.accessToken);
		m.put("expires_in", 7776000);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject(m)));
		return 0;
	}
}
