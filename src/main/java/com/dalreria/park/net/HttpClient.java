/*
 * Builds and sends signed requests to the app's API and owns a loading dialog for callers.
 * sendRequest takes opt, hdr and _json from the map, adds v=1.2 and a client tag of "android" plus
 * the app version, which is cached in a static field of BaiduMapApplication after the first
 * lookup. It signs the parameter string with MD5 and sends it through xUtils HttpUtils to the base
 * URL stored in shared preferences. The dialog must be opened with showProgressBar before
 * cannelProgressBar is called.
 */
package com.dalreria.park.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalreria.park.R;
import com.dalreria.park.main.BaiduMapApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.codec.digest.DigestUtils;

public class HttpClient {
	private Context contextClient;
	public ProgressDialog mProgressBar;
	public BaiduMapApplication application;
	
	public HttpClient(Context context) {
		contextClient = context;
	}

	// apiMethod 请求类型: 0 为 GET，其他为 POST
	// httpParams 需包含 opt、hdr、_json
	// apiCallback 请求回调
	public void sendRequest(int apiMethod, HashMap<String, Object> httpParams,
			RequestCallBack<String> apiCallback) {

		application=(BaiduMapApplication) contextClient.getApplicationContext();
		// 检查版本号
		if (BaiduMapApplication.verName == null
				|| BaiduMapApplication.verName.equals("")) {
			try {
				PackageManager packageManager = contextClient
						.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						contextClient.getPackageName(), 0);
				BaiduMapApplication.verName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// All three keys must be present; a missing one makes get return null and toString throw
		// NullPointerException.
		String opt = httpParams.get("opt").toString();
		String hdr = httpParams.get("hdr").toString();
		String json = httpParams.get("_json").toString();
		// 必需参数
		String client="android"+BaiduMapApplication.verName;
		String api = contextClient.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("API_URL", "http://api.service.example/api");
		String param;
		// The signed string holds the raw, unencoded json; with empty json and version 2.0 it is
		// opt=load&hdr=OAuth2&v=1.2&client=android2.0.
		if (json.equals("")) {
			 param = "opt=" + opt + "&hdr=" + hdr + "&v="
					+ "1.2" + "&client=" + client;
		} else {
			 param = "opt=" + opt + "&hdr=" + hdr + "&v="
					+ "1.2" + "&client=" + client
					+ "&_json=" + json;
		}
		
		// sign 参数
		String sign = DigestUtils.md5Hex(getContentBytes(param
				+ "YOUR_API_SIGN_KEY", "utf-8"));

		// 实例化httpUntils
		HttpUtils http = new HttpUtils();

		// GET appends the URL-encoded _json, the sign and a time value that is not part of the
		// signed string; any apiMethod other than 0 posts the same fields as a form body, without
		// time.
		if (apiMethod == 0) {
			String URL = "";
			try {

				String temp = "";
				if(!json.equals("")){
					temp=  "&_json=" + URLEncoder.encode(json,"utf-8");
				}
				URL = api + "?"
						+ "opt=" + opt + "&hdr=" + hdr + "&v="
						+ "1.2" + "&client=" + client
						+ temp
						+ "&sign=" + sign
						+ "&time=" + System.currentTimeMillis();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			http.send(HttpRequest.HttpMethod.GET, URL, apiCallback);
		} else {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("opt", opt);
			params.addBodyParameter("hdr", hdr);
			params.addBodyParameter("v", "1.2");
			params.addBodyParameter("client", client);
			params.addBodyParameter("_json", json);
			params.addBodyParameter("sign", sign);
			
			http.send(HttpRequest.HttpMethod.POST, api
					+ "?", params, apiCallback);

		}

	}

	/**
	 * A null or empty charset falls back to the platform default encoding; an unsupported charset
	 * is rethrown as RuntimeException.
	 */
	public byte[] getContentBytes(String content, String charset) {
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:"
					+ charset);
		}
	}

	public void showProgressBar() {
		// Each call creates a new dialog and replaces mProgressBar; the user cannot dismiss it
		// with the back key.
		mProgressBar = new ProgressDialog(contextClient,R.style.loadingProgress);
		mProgressBar.setMessage("加载中...");
		mProgressBar.setIndeterminate(false);
		mProgressBar.setCancelable(false);
		mProgressBar.show();
	}

	public void cannelProgressBar() {
		// mProgressBar is null until showProgressBar has run on this instance, so calling this
		// first throws NullPointerException.
		mProgressBar.cancel();
	}
	
	public boolean isProgressBarShow(){
		if(mProgressBar==null){
			return false;
		}else{
			return mProgressBar.isShowing();
		}
	}
}
