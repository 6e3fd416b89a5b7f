// Small working replacement for xUtils 2: HttpUtils sends GET/POST (urlencoded form body) over HttpURLConnection
// on a background thread and calls the RequestCallBack on the main thread; a non-2xx answer goes to onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				c.setRequestMethod(method.name());
				if (method == HttpMethod.POST) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = c.getOutputStream()) {
						out.write((params == null ? "" : params.toFormBody()).getBytes("UTF-8"));
					}
				}
				int code = c.getResponseCode();
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				String text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
				if (in != null) in.close();
				c.disconnect();
				long n = text.length();
				if (code / 100 == 2) {
					main.post(() -> {
						// onLoading runs once, after the whole body has arrived, with its
						// character count as both total and current, whereas xUtils reports
						// progress during the transfer.
						callBack.onLoading(n, n, false);
						callBack.onSuccess(new ResponseInfo<T>((T) text));
					});
				} else {
					String msg = text.isEmpty() ? code + " " + c.getResponseMessage() : text;
					main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
				}
			} catch (Exception e) {
				main.post(() -> callBack.onFailure(new HttpException(e), e.toString()));
			}
		}).start();
	}
}
