/*
 * Holds static helpers used around Tencent login: a toast that can be called from any thread, a
 * dialog close that does nothing, and a blocking image download.
 */
package com.dalreria.park.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** QQ 登录用的小工具 */
public class UtilQQ {

	// 在主线程弹出提示
	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread runs at once when already on the UI thread and posts otherwise, so
		// callbacks from other threads can show a toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 本应用不经 UtilQQ 显示进度框（各页面自己关 HttpClient 的进度框），这里没有要关的
	public static void dismissDialog() {
	}

	// 下载图片（在后台线程调用），失败时为 null
	public static Bitmap getbitmap(String imageUri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
			conn.setConnectTimeout(6000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the data is not a decodable image, so a null result
			// covers both that and a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
