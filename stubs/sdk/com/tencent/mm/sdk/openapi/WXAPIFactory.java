// Stand-in for the WeChat SDK: the API accepts every request and keeps the last one in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static SendAuth.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return req -> {
			// Accepts every request without reaching WeChat.
			lastReq = req;
			return true;
		};
	}
}
