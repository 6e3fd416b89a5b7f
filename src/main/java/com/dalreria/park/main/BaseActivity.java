/*
 * Base for the app's screens: onCreate fills fields that subclasses read after calling
 * super.onCreate, namely the application object, the userInfo preferences and a handler on the
 * main looper. It also holds date helpers, navigation engine setup and lock commands sent over
 * TCP. initDirs must run before initNavi, because only initDirs sets the storage path that
 * initNavi passes. Lock commands run on their own thread and report back to the UI thread.
 */
package com.dalreria.park.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 页面基类：公共字段、日期工具、导航初始化和地锁开关。不设置界面。
 */
public class BaseActivity extends Activity {
	private static final String APP_FOLDER_NAME = "Park";
	protected BaiduMapApplication application;
	protected SharedPreferences sp;
	protected Looper looper;
	protected BaseHandler messageHandler;
	/**
	 * Set only by initDirs; until then initNavi passes null.
	 */
	private String mSDCardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaiduMapApplication) getApplication();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		looper = Looper.getMainLooper();
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		messageHandler = new BaseHandler(looper);
	}

	// 是否有可用网络
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// "yyyy-MM-dd HH:mm:ss" 转毫秒，格式不对时为 0
	public long fromDateStringToLong(String date) {
		try {
			// Parses in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	// 今天前后 day 天的日期（负数为之前）
	public Date getDateBeforeOrAfter(int day) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	// 星期几，如 周三
	public String getWeekOfDate(Date date) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// that starts at Sunday.
		return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public String getFormatDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	// 导航数据目录：外部存储下的 Park 文件夹
	public boolean initDirs() {
		File root = Environment.getExternalStorageDirectory();
		if (root == null)
			return false;
		mSDCardPath = root.toString();
		File dir = new File(root, APP_FOLDER_NAME);
		return dir.exists() || dir.mkdirs();
	}

	// 初始化导航引擎，失败时提示
	public void initNavi() {
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void initSuccess() {
			}

			@Override
			public void initFailed() {
				Toast.makeText(BaseActivity.this, "导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 降锁（开）
	public void openGate(String gateway, String ipCode) {
		sendGate(gateway, "open " + ipCode);
	}

	// 升锁（关）
	public void closeGate(String gateway, String ipCode) {
		sendGate(gateway, "close " + ipCode);
	}

	/**
	 * 地锁网关为 "host:port" 的 TCP 设备：在后台线程发一行命令，读一行应答
	 * （ok <code> open / ok <code> closed / error <msg>），再在主线程提示结果。
	 * 网关为空、格式不对或连接出错都提示"网关连接失败"。
	 */
	private void sendGate(final String gateway, final String command) {
		new Thread() {
			@Override
			public void run() {
				String result = "网关连接失败";
				Socket socket = new Socket();
				try {
					// The host is the text before the last colon and the port is the trimmed text
					// after it, e.g. "host:9000" gives port 9000. A missing colon or a non-numeric
					// port throws into the catch and keeps the failure text.
					int i = gateway.lastIndexOf(':');
					socket.connect(new InetSocketAddress(gateway.substring(0, i), Integer.parseInt(gateway.substring(i + 1).trim())), 5000);
					// The connect and each read wait at most 5 seconds.
					socket.setSoTimeout(5000);
					OutputStream out = socket.getOutputStream();
					out.write((command + "\n").getBytes("UTF-8"));
					out.flush();
					String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
					// An ok reply ending in " open" means unlocked, and any other ok reply means
					// locked. An error reply shows the text after its 6-character prefix, and no
					// reply keeps the failure text.
					if (reply != null && reply.startsWith("ok "))
						result = reply.endsWith(" open") ? "开锁成功" : "关锁成功";
					else if (reply != null && reply.startsWith("error "))
						result = reply.substring(6);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
				final String msg = result;
				// Toasts need the UI thread, so the result is handed over with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
