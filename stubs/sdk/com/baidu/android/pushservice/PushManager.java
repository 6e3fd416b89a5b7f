// Stand-in for the Baidu push SDK: startWork binds at once, sending the app's PushMessageReceiver a "bind"
// broadcast with a generated channel id; notificationClicked lets a run or test send a "click".
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String USER_ID = digits(), CHANNEL_ID = digits();

	private static String digits() {
		return String.valueOf((long) (1e17 + Math.random() * 8e17));
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		send(context, new Intent(ACTION).putExtra("method", "bind").putExtra("errorCode", 0).putExtra("appid", apiKey)
				.putExtra("userId", USER_ID).putExtra("channelId", CHANNEL_ID).putExtra("requestId", digits()));
	}

	public static void notificationClicked(Context context, String title, String description, String customContentString) {
		send(context, new Intent(ACTION).putExtra("method", "click").putExtra("title", title)
				.putExtra("description", description).putExtra("customContentString", customContentString));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
