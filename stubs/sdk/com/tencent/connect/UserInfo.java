// Stand-in for the QQ sign-in SDK: answers the signed-in user's profile (a nickname) on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Always a fixed nickname, with no request to QQ's service.
	 */
	public void getUserInfo(IUiListener listener) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("ret", 0);
		m.put("nickname", "QQ用户");
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject(m)));
	}
}
