// Stand-in for the Weibo SDK: authorize completes at once (on the main thread) with this install's stable
// fake uid and a new access token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	/**
	 * Never opens Weibo or its sign-in page and never cancels or fails, whereas the Weibo SDK
	 * first shows its authorisation.
	 */
	public void authorize(WeiboAuthListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("weibo_sdk_stub", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) sp.edit().putString("uid", uid = String.valueOf((long) (1e9 + Math.random() * 8e9))).commit();
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		b.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(b));
	}
}
