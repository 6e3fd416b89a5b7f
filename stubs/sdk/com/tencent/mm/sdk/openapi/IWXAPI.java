// Stand-in for the WeChat SDK: sends requests to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	boolean sendReq(SendAuth.Req req);
}
