// Stand-in for the Weibo SDK: the token a sign-in returned.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid, token, phoneNum;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		t.phoneNum = values.getString("phone_num", "");
		return t;
	}

	/**
	 * Ignores expiry, which the Weibo SDK also checks.
	 */
	public boolean isSessionValid() {
		return !token.isEmpty();
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	@Override
	public String toString() {
		return "uid: " + uid + ", access_token: " + token;
	}
}
