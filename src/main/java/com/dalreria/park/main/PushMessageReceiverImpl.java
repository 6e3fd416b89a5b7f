/*
 * Handles push events: a bind stores its channelId on the application, and a tapped notification
 * opens NoticeDetailsActivity for the id in its custom JSON.
 */
package com.dalreria.park.main;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：绑定后保存 channelId；点击通知打开对应公告详情
 *
 */
public class PushMessageReceiverImpl extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		((BaiduMapApplication) context.getApplicationContext()).setPushChannel(channelId);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		try {
			Intent intent = new Intent(context, NoticeDetailsActivity.class);
			// The custom content must be JSON with an integer id; otherwise nothing opens and the
			// error is only logged.
			intent.putExtra("id", new JSONObject(customContentString).getInt("id"));
			intent.putExtra("pushType", 2);
			// A receiver context has no activity task, so the new-task flag is needed to start an
			// activity from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
