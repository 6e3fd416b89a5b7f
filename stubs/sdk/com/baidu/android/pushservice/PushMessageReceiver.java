// Stand-in for the Baidu push SDK: base of the app's push receiver; hands the stand-in's "bind" and "click"
// broadcasts to onBind and onNotificationClicked.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		// Any other method is ignored here, whereas the real receiver also delivers messages,
		// unbinds and tag results.
		if ("bind".equals(method))
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
		else if ("click".equals(method))
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContentString"));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
