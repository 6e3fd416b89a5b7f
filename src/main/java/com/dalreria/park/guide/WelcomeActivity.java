/*
 * Shows a fading splash screen and drives startup from the animation's start and end callbacks.
 * When the fade starts and a network is available, it may log in with saved credentials and then
 * load the user's current parking space into the application object; it also requests the advert
 * list and downloads the first advert image to a file on external storage. When the fade ends, a
 * first launch clears the first-use flag and opens the guide pages, while later launches show the
 * saved advert image, if any, and wait for a tap before opening the main screen. The state shared
 * between these steps is the application object, the sp preferences and the saved image file.
 */
package com.dalreria.park.guide;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.main.BaseActivity;
import com.dalreria.park.main.MainActivity;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.utils.ImageFileUtils;
import com.dalreria.park.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to its own fade animation, so onAnimationStart and onAnimationEnd are where
 * all startup work happens.
 */
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {
	private Animation alphaAnimation = null;
	private LinearLayout imageView = null;

	//广告图片下载地址
	private String download_uri = "";
	
	private Intent intent;
	/**
	 * Set only in onAnimationEnd from the saved advert file; it stays null when that file is
	 * missing or can't be decoded.
	 */
	private Bitmap bitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);
	    
        imageView = (LinearLayout) findViewById(R.id.welcome_image_view);
	    alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha); 
	    alphaAnimation.setFillEnabled(true);
	    // With fill enabled, fill-before applies the animation's starting transformation before it
	    // begins, so the view does not first appear in its normal state.
	    alphaAnimation.setFillBefore(true);
	    imageView.setAnimation(alphaAnimation);
	    alphaAnimation.setAnimationListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onAnimationEnd(Animation animation) {
		// A missing preference reads as true, so a fresh install or cleared app data counts as the
		// first use.
		SharedPreferences sharedPreferences = getSharedPreferences("is_first_use", MODE_PRIVATE);  
        boolean isFirstUse = sharedPreferences.getBoolean("isFirstUse", true);
        if(isFirstUse){//第一次打开
        	Intent intent = new Intent();
			intent.setClass(this, GuidePageActivity.class);
			SharedPreferences.Editor editor = sharedPreferences.edit();  
            editor.putBoolean("isFirstUse", false);  
            // The flag is committed before leaving, so the guide pages appear only once.
            editor.commit();
			startActivity(intent);
			finish();
        } else{
         // This is the file getUrlImage writes, so an advert downloaded on one launch is shown on
         // a later one; when the file is absent decodeFile gives null and the layout's own
         // background stays.
         bitmap = BitmapFactory.decodeFile("/sdcard/HappyParking/welcome.png");
		 if(bitmap != null){
	          Drawable drawable = new BitmapDrawable(bitmap);
	          imageView.setBackgroundDrawable(drawable);
	     }
			// On later launches nothing moves on by itself: the main screen opens only after the
			// user taps the splash view.
			imageView.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			});
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Without a network none of the requests below are sent, so no login, parking status or
		// advert refresh happens on this launch.
		if (!isNetworkAvailable(WelcomeActivity.this)) {
			Toast.makeText(WelcomeActivity.this, "当前没有可用网络,请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}else{
			// Auto-login runs only when the AUTO_LOGIN flag in sp is true; the advert request and
			// the push start run either way.
			if (sp.getBoolean("AUTO_LOGIN", false)) {// 如果保存了用户信息,则自动获取用户信息
				autoLogin();
			}
			getHelps();
			//百度推送
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(WelcomeActivity.this, "com.baidu.push.API_KEYpi_key"));
		}
		
	}
   //注册sdk错误监听接口
	public void registerSdk(){
		//注册sdk错误监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}
    
	private SDKReceiver mReceiver;
	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
			} else if (s.equals("network error")) {
			}
		}
	}
	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// The request is built from the saved user name and password, and a missing preference
		// yields an empty string.
		User user = new User();
		//设置用户名和密码
		user.setUserName(sp.getString("USER_NAME", ""));
		user.setPwd(sp.getString("PASSWORD", ""));
		// 创建自定义对象
		MyJson mj = new MyJson();
		mj.setUser(user);
		// 定义Gson对象
		Gson gson = new Gson();
		// 将对象封装为JSON
		String json = gson.toJson(mj);
		// Every request in this class uses the same map shape: opt names the operation, hdr the
		// module, and _json carries the Gson-encoded MyJson body.
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "login");
		httpMap.put("hdr", "Users");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(1, httpMap, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A body that isn't JSON, lacks success, or has an empty data array throws
					// JSONException, which is only printed, so the user stays logged out with no
					// message.
					JSONObject jo = new JSONObject(responseInfo.result);
					String success = jo.getString("success");
					if (success.equals("true")) {
						JSONArray ja = jo.getJSONArray("data");
						JSONObject joPark = ja.getJSONObject(0);
						User user = new User();
						user.setId(joPark.getInt("id"));
						user.setUserName(joPark.optString("userName"));//用户账号
						user.setPhone(joPark.optString("phone"));
						user.setAttachmentPath(joPark.optString("headImg_attachment.attachmentPath"));
						// Login state is stored before getMyParkStatus runs, because that method
						// reads the id from application.getLoginUser().
						application.setUser(user);
						application.setLogin(true);// 记录登录状态
						//查询停车状态
						getMyParkStatus();
					} else {
						// Shows the server's own exception text; if that key is missing, getString
						// throws and the catch below only prints it.
						Toast.makeText(WelcomeActivity.this, jo.getString("exception"),
								Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WelcomeActivity.this, "登录失败!", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * 获取停车状态
	 */
	public void getMyParkStatus() {
		//创建查询条件集合
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("destineUserId");
		filter.setLogic("=");
		// The numeric user id is sent as its decimal text, so id 42 is sent as "42".
		filter.setValue(application.getLoginUser().getId()+"");
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> map = new HashMap<String, Object>();// 存放参数的map集合
		map.put("opt", "load");// 方法名称
		map.put("hdr", "Spaces");// 模块名称
		map.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, map, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String success = jo.getString("success");
					if (success.equals("true")) {
							JSONArray ja = jo.getJSONArray("data");
							// An empty data array means no space is held, and the application's
							// parking state is left as it was.
							if (ja.length() != 0) {
							JSONObject joPark = ja.getJSONObject(0);
							ParkingLot pLot = new ParkingLot();
							// Fields are read by flattened dotted keys, and any missing key for
							// getInt or getDouble throws before the application setters below run,
							// so the application never receives a half-filled lot.
							pLot.setId(joPark.getInt("lotId.id"));// 停车场id
							pLot.setSpaceId(joPark.getInt("id"));//车位id
							pLot.setName(joPark.optString("lotId.name"));// 停车场详情
							pLot.setAddress(joPark.optString("lotId.address"));// 停车场地址
							pLot.setCarNumber(joPark.optString("carNumber"));//车牌号
							pLot.setPrice((float) joPark.getDouble("price"));// 车位费用
							pLot.setIpsNum(joPark.getInt("lotId.ipsNum"));// 地锁车位数
							pLot.setIplNum(joPark.getInt("lotId.iplNum"));// 车道车位数
							//空闲车位
							pLot.setIpsRemainNum(joPark.getInt("lotId.ipsRemainNum"));
							pLot.setIplRemainNum(joPark.getInt("lotId.iplRemainNum"));
							pLot.setLat(joPark.getDouble("lat"));// 纬度
							pLot.setLng(joPark.getDouble("lng"));// 经度
							pLot.setType(joPark.getInt("type.id"));//是车道还是地锁
							pLot.setNatureId(joPark.getInt("lotId.nature.id"));
							pLot.setNatureName(joPark.optString("lotId.nature.nature"));
							pLot.setGateway(joPark.optString("gateway"));//网关
							//停车状态
							int statusId = joPark.getInt("status.id");
							String code = joPark.optString("code");//二维码路径
							String codeText = joPark.optString("codeText");//车位号
							String destineTime = joPark.optString("destineTime");//停车时间
							String ipCode = "";
							// Type 1 takes its code from ipsCode; every other type takes iplCode.
							if(joPark.getInt("type.id") == 1){
								//地锁
								ipCode = joPark.optString("ipsCode");
							}else{
								//车道
								ipCode = joPark.optString("iplCode");
							}
							pLot.setIpCode(ipCode);
								application.setParkStatus(statusId);
								application.setParkingLot(pLot);
								application.setSpaceId(codeText);
								application.setDestineTime(destineTime);
							}
					} else {
						Toast.makeText(WelcomeActivity.this,
								jo.getString("exception"), Toast.LENGTH_SHORT)
								.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WelcomeActivity.this, "当前网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * 获取广告
	 */
	public void getHelps() {
		//创建查询条件集合
				ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
				//数据过滤
				FilterInfo filter = new FilterInfo();
				// Only adverts of type 1 are requested, sorted ascending by their sort field, so
				// element 0 of the reply is the one with the lowest sort value.
				filter.setField("type");
				filter.setLogic("=");
				filter.setValue("1");
				filterList.add(filter);
				// 设置排序
				ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
				SortInfo sortInfo = new SortInfo();
				sortInfo.setField("sort");//设置排序
				sortInfo.setSort("ASC");
				sortList.add(sortInfo);
				MyJson mj = new MyJson();
				mj.setFilterInfo(filterList);
				mj.setSortInfo(sortList);
				
				Gson gson = new Gson();
				// 将对象封装为JSON
				String json = gson.toJson(mj);
				HashMap<String, Object> httpMap = new HashMap<String, Object>();
				httpMap.put("opt", "load");
				httpMap.put("hdr", "Advert");
				httpMap.put("_json", json);
				HttpClient httpClient = new HttpClient(this);
				httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if(jo.getString("success").equals("true")){
								JSONArray ja = jo.getJSONArray("data");
								// Only the first advert is used; an empty data array throws here
								// and no download starts.
								JSONObject joPark = ja.getJSONObject(0);
								download_uri = joPark.optString("img_attachment.attachmentPath");
								// The download runs on a new thread because Android forbids
								// network access on the main thread; the returned bitmap is
								// discarded, so only the saved file matters.
								new Thread(){
									@Override
									public void run() {
										// 获取广告图片
										getUrlImage(download_uri);
									}
								}.start();
							} else {
								Toast.makeText(WelcomeActivity.this, jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WelcomeActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}

				});
	}
	
	/**
	 * 下载图片
	 * @param downloadUrl 图片地址
	 * @return 图片
	 */
	public Bitmap getUrlImage(String downloadUrl) {
		// Returns the decoded bitmap, or null when the URL is malformed, the connection fails or
		// anything else throws, since every exception is caught and only printed.
		Bitmap img = null;
		try {
			URL picurl = new URL(downloadUrl);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
			// The 6000 ms limit covers connecting only; no read timeout is set.
			conn.setConnectTimeout(6000);// 设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			conn.connect();
			InputStream is = conn.getInputStream();// 获得图片的数据流
			try {
				img = BitmapFactory.decodeStream(is);// 读取图片
				// Saves to the same path onAnimationEnd reads, replacing any earlier advert.
				ImageFileUtils.savePngImage(img,"/sdcard/HappyParking/welcome.png");
			} finally {
				// Runs even when decoding or saving throws, so the stream is closed and the
				// connection released either way.
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
}
