// Stand-in for the QQ sign-in SDK: the signed-in user's openid and access token.
package com.tencent.connect.auth;

public class QQToken {
	String openId, accessToken;

	public String getOpenId() {
		return openId;
	}
}
