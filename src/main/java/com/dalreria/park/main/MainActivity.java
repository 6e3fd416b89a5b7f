/*
 * Drives the main map screen: it tracks the device with the Baidu location client, loads nearby
 * parking lots from the server, draws them as coloured markers, and opens lot, booking, navigation
 * and account screens from markers, the search box and a sliding menu. Every server call goes
 * through HttpClient with an opt/hdr/_json map whose _json is a Gson-serialised MyJson, and the
 * callbacks update fields that other methods read, chiefly mMyLatLng, mkeyLat/mkeyLng and
 * allParksData. When the user's space status is 2, 3 or 4, the screen switches to a floating layer
 * for the current booking. That layer is driven by a shared Timer that posts codes to
 * MessageHandler: 1 for the elapsed-time label and 4 for a status re-query. A version check at
 * start-up can download an update APK on a background thread, which reports through the same
 * handler (codes 2 and 3); the package is then checked against this app's signature and passed to
 * the installer.
 */
package com.dalreria.park.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.utils.Utils;
import com.dalreria.park.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Request code for SearchActivity; onActivityResult reads the returned keyword and coordinates
	 * only when the code matches and the result is RESULT_OK.
	 */
	public static final int REQUSET = 1;
	/**
	 * Bundle key under which DemoRoutePlanListener passes the start node to BNDemoGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Cleared by the first location callback, which then does the one-time setup: it seeds
	 * mLastLatLng and mCenterLatLng, shows the map buttons, zooms to the user and loads nearby
	 * lots.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private LinearLayout ll_zoom, ll_keyword, ll_floating_layer;
	private RelativeLayout rl_bottom;
	private ImageView ll_map_loc, ll_map_refresh;
	private CircleImageView iv_pic;
	private BitmapDescriptor mCurrentMarker;
	/**
	 * Default city passed to SearchActivity until a location fix reports a non-null city, which
	 * then replaces it.
	 */
	private String mCity = "武汉";
	private TextView tv_name, tv_akey, tv_distance_float;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private AutoCompleteTextView keyWorldsView = null;
	private ArrayAdapter<String> sugAdapter = null;
	private LocationClient mLocClient;
	public MyLocationListenner myListener;
	/**
	 * Last list of lots returned by getParks, from which showAllParks redraws the map. It starts
	 * as an empty array, so a draw before any response adds no lot markers.
	 */
	private JSONArray allParksData;
	/**
	 * mMyLatLng is the latest device position and stays null until the first fix. mCenterLatLng is
	 * the map centre after the last pan or zoom. mLastLatLng is the centre where lots were last
	 * loaded by panning; the 2000 m reload threshold is measured from it.
	 */
	private LatLng mMyLatLng, mCenterLatLng, mLastLatLng;
	/**
	 * mkeyLat and mkeyLng are kept as strings because they go straight into getParks filters; they
	 * hold either the search result's coordinates or the current map centre.
	 */
	private String mMyAddress, mkeyWord, mkeyLat, mkeyLng;
	/**
	 * Sent as the type filter in every getParks call, so switching the bottom radio buttons
	 * changes which lots the server returns.
	 */
	private int mRadioPark = 1;// 1全部停车场2抢车位3设置车位
	private EditText et1, et2;
	private TextView tv_res;
	private ParkingLot parkingLot;
	private ProgressBar mProgressBar;
	private TextView tv_progress;
	private SlidingMenu mMenu;
	/**
	 * Time of the last back press that showed the exit toast; onKeyUp compares the next press
	 * against it.
	 */
	private long firstClickTime = 0;
	private Dialog downloadDialog;
	private String downUrl = "";
	private String versionUpdateContent = "";
	/**
	 * Daemon timer shared by the elapsed-time task and the 10-second status poll. Cancelling it
	 * stops whichever task is scheduled, so callers create a fresh Timer afterwards, because a
	 * cancelled Timer rejects new schedules.
	 */
	Timer timer = new Timer(true);
	/**
	 * Set by the download dialog's cancel button and checked by the download loop after each chunk
	 * is written.
	 */
	private Boolean interceptFlag = false;// 用户取消下载
	private String savePath = android.os.Environment.getExternalStorageDirectory() + "/UpdateDemo/";
	private String saveFileName = savePath + "HappyParking.apk";
	/**
	 * Percentage written by the download thread and read by MessageHandler when it handles code 2.
	 */
	private int progress = 0;
	private double lng_new, lat_new;
	private Thread downloadApkThread = null;
	/**
	 * Posts code 1 so the elapsed-time label is updated by MessageHandler rather than from the
	 * timer thread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			messageHandler.PosMessage(1, "");
		}
	};
	/**
	 * Posts code 4, which makes MessageHandler re-query the parking status; onResume schedules it
	 * every 10 seconds while a booking is active.
	 */
	TimerTask taskEndFloat = new TimerTask() {
		public void run() {
			messageHandler.PosMessage(4, "");
		}

	};

	/**
	 * Runs on downloadApkThread and streams downUrl into saveFileName in 1024-byte chunks. It
	 * posts code 2 after each read so the dialog shows progress, and code 3 once read returns zero
	 * or less, so the handler dismisses the dialog and starts installation. The loop also ends
	 * when interceptFlag is set, and then posts no code 3. Example: with a content length of
	 * 2,000,000 bytes and 500,000 read so far, progress is 500000 / 2000000 × 100 = 25.
	 */
	private Runnable downloadApkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				URL url = new URL(downUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// mkdir creates only the last directory level, so the parent storage directory
				// must already exist.
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream out = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buffer = new byte[1024];
				do {
					int readnum = is.read(buffer);
					count += readnum;
					// Float division keeps the fraction before scaling; integer division would
					// give 0 until the whole file had arrived.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					messageHandler.PosMessage(2, "");
					// Checked after posting progress, so the final read is still reported before
					// the completion message.
					if (readnum <= 0) {
						// 下载完成通知安装
						messageHandler.PosMessage(3, "");
						break;
					}
					out.write(buffer, 0, readnum);
				} while (!interceptFlag);// 点击取消就停止下载.
				is.close();
				out.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The version request goes out first so its reply can arrive while the map starts. initButton
	 * runs before initMap because it creates messageHandler and looks up the map buttons that the
	 * location callbacks make visible, and initMap starts those callbacks. Navigation is
	 * initialised only when initDirs returns true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getSeverVersionCode();
		OpenSlidingMenu();
		initButton();
		initMap();
		initSearch();
		if (initDirs()) {
			initNavi();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Refreshes the user name and picture from the login state on every return, because login and
	 * profile changes happen in other activities. For park status 2, 3 or 4 it replaces the timer
	 * and the poll task, then runs the poll at once and every 10 seconds. Any other status hides
	 * the booking layer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		if (application.isLogin()) {
			tv_name.setText(application.getLoginUser().getUserName());
			// An empty attachment path leaves the current picture in place; a non-empty one is
			// loaded by BitmapUtils into the circle view with border width 2.
			if (!application.getLoginUser().getAttachmentPath().equals("")) {
				iv_pic.setBorderWidth(2);
				bitmapUtils.display(iv_pic, application.getLoginUser().getAttachmentPath());
			}
		} else {
			tv_name.setText("登录");
			iv_pic.setBorderWidth(0);
			iv_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_accounts));
		}

		switch (application.getParkStatus()) {
		case 2:
		case 3:
		case 4:
			// A TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks,
			// so both are recreated before scheduling; scheduling the old ones again would throw
			// IllegalStateException.
			if (timer != null) {
				timer.cancel();
				timer = new Timer(true);
			}
			if (taskEndFloat != null) {
				taskEndFloat.cancel();
				taskEndFloat = new TimerTask() {
					public void run() {
						messageHandler.PosMessage(4, "");
					}

				};
			}
			timer.schedule(taskEndFloat, 0, 10000);
			break;
		default:
			setViewsFloatShow(false);
			break;
		}
	}

	/**
	 * Setting mMapView to null makes MyLocationListenner drop any location that still arrives
	 * after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止计时器
		timer.cancel();
		// 退出时销毁定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	// 初始化侧滑菜单栏位属性
	public void OpenSlidingMenu() {
		// Attaches a left-side menu over the activity content. With TOUCHMODE_MARGIN the menu
		// opens only when dragged from the screen edge, so drags elsewhere still reach the map.
		mMenu = new SlidingMenu(this);
		mMenu.setMode(SlidingMenu.LEFT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		mMenu.setFadeDegree(0f);
		mMenu.setFadeEnabled(true);
		mMenu.setShadowWidth(0);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.slidingmenu);
	}

	public void toggleMenu(View view) {
		mMenu.toggle(); // 动态判断自动关闭或开启SlidingMenu
	}

	/**
	 * Fills the booking floating layer from the ParkingLot, space code and destine time that
	 * getMyParkStatus stored in application, and wires its unlock, navigate and cancel buttons.
	 * For type 1 the button row is hidden and the cancel link made invisible, so such a booking
	 * offers no unlock, navigation or cancel action here.
	 */
	public void initFloatLayer() {
		parkingLot = application.getParkingLot();
		final String lot_name = parkingLot.getName();
		final int spaceId = parkingLot.getSpaceId();
		final String ipCode = parkingLot.getIpCode();
		final int typeId = parkingLot.getType();// 1抢车位2设置车位3可订车位
		LinearLayout ll_button = (LinearLayout) findViewById(R.id.ll_button);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		if (typeId == 1) {
			ll_button.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.INVISIBLE);
		}
		TextView tv_lot_name = (TextView) findViewById(R.id.lot_name);
		tv_lot_name.setText(lot_name);
		TextView tv_lot_type = (TextView) findViewById(R.id.lot_type);
		tv_lot_type.setText(parkingLot.getNatureName());
		TextView tv_lot_price = (TextView) findViewById(R.id.lot_price);
		tv_lot_price.setText(parkingLot.getPrice() + "元/小时");
		TextView tv_lot_number = (TextView) findViewById(R.id.lot_number);
		tv_lot_number.setText(application.getSpaceId());
		// 时间格式转换
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf_cn = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		Date d;
		TextView tv_time = (TextView) findViewById(R.id.time);
		try {
			d = sdf.parse(application.getDestineTime());
			tv_time.setText(sdf_cn.format(d));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		TextView tv_carNumber = (TextView) findViewById(R.id.carNumber);
		tv_carNumber.setText(parkingLot.getCarNumber());

		final double en_lng = parkingLot.getLng();
		final double en_lat = parkingLot.getLat();
		final String gateway=parkingLot.getGateway();
		Button btn_unlock = (Button) findViewById(R.id.btn_unlock);
		// Disables the button for 5 seconds after each tap, so repeated taps cannot send several
		// gate requests in a row; the gateway and code come from the stored booking.
		btn_unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_unlock.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {// 5秒钟后执行
						btn_unlock.setEnabled(true);
					}
				}, 5000);
				openGate(gateway,ipCode);
			}
		});
		Button btn_navi = (Button) findViewById(R.id.btn_navi);
		// Same 5-second lockout as the unlock button; routing starts only once the navigation SDK
		// reports it is initialised, and otherwise the tap does nothing.
		btn_navi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btn_navi.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {// 5秒钟后执行
						btn_navi.setEnabled(true);
					}
				}, 5000);
				if (BaiduNaviManager.isNaviInited()) {
					routeplanToNavi(en_lng, en_lat, lot_name, Utils.NAVI_COORDINATE_TYPE);
				}
			}
		});

		// Cancelling takes two steps: getCancelCost asks the server for the charge and shows it,
		// and cancelPark runs only if the user confirms.
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCancelCost();
			}
		});

	}

	/**
	 * Sends one data row with user, lot and space ids to the Orders getPaySum operation. On
	 * success, the first row's message appears in a confirm dialog whose positive button calls
	 * cancelPark. If success is false, the server's exception text is shown; a network failure
	 * shows a generic toast. Precondition: a user is logged in and parkingLot has been set by
	 * initFloatLayer.
	 */
	public void getCancelCost() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		//(userId,lotId,spacesId)
		map.put("userId", application.getLoginUser().getId());
		map.put("lotId", parkingLot.getId());
		map.put("spacesId", parkingLot.getSpaceId());
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setData(data);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "getPaySum");
		httpMap.put("hdr", "Orders");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						String message= data.getJSONObject(0).optString("message");
						AlertDialog.Builder builder = new Builder(MainActivity.this);
						builder.setMessage(message);
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelPark();
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						String exception = jo.getString("exception");
						Toast.makeText(MainActivity.this, exception, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 订单退订
	public void cancelPark() {
		// Updates the booked space with type 3 through the Spaces update operation. On success it
		// resets park status to 0, hides the booking layer and opens MyOrderDetailsActivity with
		// flag 1 and the id from the first returned row.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", parkingLot.getSpaceId());
		map.put("type", 3);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setData(data);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "Spaces");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						Toast.makeText(MainActivity.this, "退订成功！", Toast.LENGTH_SHORT).show();
						application.setParkStatus(0);
						setViewsFloatShow(false);
						if (jo.getJSONArray("data") != null) {
							int orderId = jo.getJSONArray("data").getJSONObject(0).getInt("id");
							Intent intent = new Intent(MainActivity.this, MyOrderDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("flag", 1);
							bundle.putInt("id", orderId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						String exception = jo.getString("exception");
						Toast.makeText(MainActivity.this, exception, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Creates messageHandler before anything can post to it, then binds the main-screen and menu
	 * views. Most menu entries send a logged-out user to LoginActivity instead of the target.
	 * Wallet, coupon and ticket entries also need a location fix, because they pass the current
	 * coordinates and address on.
	 */
	public void initButton() {
		messageHandler = new MessageHandler(looper);// 绑定定时器消息
		allParksData = new JSONArray();
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_pic = (CircleImageView) findViewById(R.id.pic);
		ll_keyword = (LinearLayout) findViewById(R.id.ll_keyword);
		ll_floating_layer = (LinearLayout) findViewById(R.id.ll_floating_layer);
		// Alpha 220 out of 255 makes the booking layer's background slightly translucent over the
		// map.
		ll_floating_layer.getBackground().setAlpha(220);
		ll_zoom = (LinearLayout) findViewById(R.id.ll_zoom);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		ImageView ll_refresh = (ImageView) findViewById(R.id.refresh);
		ll_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 查询停车状态
				getMyParkStatus();
			}
		});
		ll_map_refresh = (ImageView) findViewById(R.id.map_refresh);
		ll_map_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a keyword, the reload searches around the current map centre; with one,
				// mkeyLng and mkeyLat still hold the search result's coordinates. move 1
				// re-centres the map on those coordinates after drawing.
				if (mCenterLatLng != null) {
					if (mkeyWord == null || mkeyWord.equals("")) {
						mkeyLng = "" + mCenterLatLng.longitude;
						mkeyLat = "" + mCenterLatLng.latitude;
					}
					getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
				}
			}
		});
		ll_map_loc = (ImageView) findViewById(R.id.map_loc);
		ll_map_loc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Searches around the device position and clears the search box text; before the
				// first fix the tap does nothing.
				if (mMyLatLng != null) {
					mkeyLng = "" + mMyLatLng.longitude;
					mkeyLat = "" + mMyLatLng.latitude;
					keyWorldsView.setText("");// 关键字置空
					getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
				}
			}
		});

		LinearLayout ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
		ll_user_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, UserInfoActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_mypark = (RelativeLayout) findViewById(R.id.item_mypark);
		item_mypark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, MyParkActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_mycar = (RelativeLayout) findViewById(R.id.item_mycar);
		item_mycar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, MyCarActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_wallet = (RelativeLayout) findViewById(R.id.item_wallet);
		item_wallet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checked before the login test, so a logged-out user also gets this toast when no
				// fix exists.
				if (mMyLatLng == null) {
					Toast.makeText(MainActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, MyWalletActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("my_latitude", mMyLatLng.latitude);
				bundle.putDouble("my_longitude", mMyLatLng.longitude);
				bundle.putString("my_address", mMyAddress);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		RelativeLayout item_coupons = (RelativeLayout) findViewById(R.id.item_coupons);
		item_coupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Here the fix is required only for a logged-in user; logged-out users go straight
				// to login.
				if (application.isLogin()) {
					if (mMyLatLng == null) {
						Toast.makeText(MainActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
						return;
					}
					i.setClass(MainActivity.this, MyTicketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("my_latitude", mMyLatLng.latitude);
					bundle.putDouble("my_longitude", mMyLatLng.longitude);
					bundle.putString("my_address", mMyAddress);
					i.putExtras(bundle);
				} else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_ticket = (RelativeLayout) findViewById(R.id.item_ticket);
		item_ticket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (application.isLogin()) {
					if (mMyLatLng == null) {
						Toast.makeText(MainActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
						return;
					}
					i.setClass(MainActivity.this, GetTicketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("my_latitude", mMyLatLng.latitude);
					bundle.putDouble("my_longitude", mMyLatLng.longitude);
					bundle.putString("my_address", mMyAddress);
					i.putExtras(bundle);
				} else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_findcar = (RelativeLayout) findViewById(R.id.item_findcar);
		item_findcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(MainActivity.this, "该功能尚未开放！", Toast.LENGTH_SHORT).show();
			}
		});

		RelativeLayout item_near = (RelativeLayout) findViewById(R.id.item_near);
		item_near.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(MainActivity.this, "该功能尚未开放！", Toast.LENGTH_SHORT).show();
			}
		});

		RelativeLayout item_history = (RelativeLayout) findViewById(R.id.item_history);
		item_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, MyOrderListActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_message = (RelativeLayout) findViewById(R.id.item_message);
		item_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, NoticeActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_settings = (RelativeLayout) findViewById(R.id.item_settings);
		item_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (application.isLogin())
					i.setClass(MainActivity.this, SettingsActivity.class);
				else
					i.setClass(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		RelativeLayout item_about = (RelativeLayout) findViewById(R.id.item_about);
		item_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(i);
			}
		});

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, NoticeActivity.class);
				startActivity(i);
			}
		});

		tv_akey = (TextView) findViewById(R.id.akey);
		// A logged-out user is sent to login; otherwise aKeyPark asks the server for a space near
		// the device.
		tv_akey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				if (!application.isLogin()) {
					i.setClass(MainActivity.this, LoginActivity.class);
					startActivity(i);
				} else
					aKeyPark(); // 一键搜索车位
			}
		});

		ImageView btn_voice_input = (ImageView) findViewById(R.id.btn_voice_input);
		// The voice button and the search box both open SearchActivity for a result and differ
		// only in the isVoice flag; the chosen place comes back through onActivityResult.
		btn_voice_input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("city", mCity);
				bundle.putBoolean("isVoice", true);
				i.putExtras(bundle);
				startActivityForResult(i, REQUSET);
			}
		});
		// Alpha 200 out of 255 for the bottom bar background.
		rl_bottom.getBackground().setAlpha(200);
		final ImageView image1 = (ImageView) findViewById(R.id.btn_all_park);
		final ImageView image2 = (ImageView) findViewById(R.id.btn_grab_park);
		final ImageView image3 = (ImageView) findViewById(R.id.btn_set_park);

		// Each radio image sets mRadioPark and shows its selected drawable with no padding. It
		// resets the other two to the unselected drawable with padding 20, then reloads lots
		// around the centre, or the search result, with move 1.
		image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRadioPark = 1;
				image1.setImageDrawable(getResources().getDrawable(R.drawable.btn_all_park));
				image2.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));
				image3.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));

				image1.setPadding(0, 0, 0, 0);
				image2.setPadding(20, 20, 20, 20);
				image3.setPadding(20, 20, 20, 20);

				if (mCenterLatLng != null) {
					if (mkeyWord == null || mkeyWord.equals("")) {
						mkeyLng = "" + mCenterLatLng.longitude;
						mkeyLat = "" + mCenterLatLng.latitude;
					}
					getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
				}
			}
		});

		image2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRadioPark = 2;
				image2.setImageDrawable(getResources().getDrawable(R.drawable.btn_grab_park));
				image1.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));
				image3.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));

				image2.setPadding(0, 0, 0, 0);
				image1.setPadding(20, 20, 20, 20);
				image3.setPadding(20, 20, 20, 20);

				if (mCenterLatLng != null) {
					if (mkeyWord == null || mkeyWord.equals("")) {
						mkeyLng = "" + mCenterLatLng.longitude;
						mkeyLat = "" + mCenterLatLng.latitude;
					}
					getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
				}
			}
		});

		image3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRadioPark = 3;
				image3.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_park));
				image1.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));
				image2.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_no_choose));

				image3.setPadding(0, 0, 0, 0);
				image1.setPadding(20, 20, 20, 20);
				image2.setPadding(20, 20, 20, 20);

				if (mCenterLatLng != null) {
					if (mkeyWord == null || mkeyWord.equals("")) {
						mkeyLng = "" + mCenterLatLng.longitude;
						mkeyLat = "" + mCenterLatLng.latitude;
					}
					getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
				}
			}
		});

		// 测试按钮
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		tv_res = (TextView) findViewById(R.id.tv_res);
		Button btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Computes the straight-line distance in metres from the device to the typed
				// latitude and longitude. Both fields must be non-empty, and text that is not a
				// number makes parseDouble throw NumberFormatException.
				if (et1.getText() != null && et2.getText() != null && !et1.getText().toString().equals("") && !et2.getText().toString().equals("")) {
					double lat = Double.parseDouble(et1.getText().toString());
					double lng = Double.parseDouble(et2.getText().toString());
					LatLng inputLatLng = new LatLng(lat, lng);
					double res = DistanceUtil.getDistance(mMyLatLng, inputLatLng);
					tv_res.setText(res + " 米");
				} else {
					Toast.makeText(MainActivity.this, "经纬度不能为空,请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 调用接口查询可停车的车位
	public void aKeyPark() {
		// Needs a location fix. It sends the user id, the device coordinates, lotId -1 and type 5
		// to the ParkingLot update operation, and uses only the first returned lot. That lot goes
		// to GrabSpacesActivity when ipsRemainNum is above 0, and otherwise to SetSpacesActivity,
		// along with the device position and address. An empty result shows a no-spaces toast.
		if (mMyLatLng == null) {
			Toast.makeText(MainActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("lotId", -1);
			map.put("userId", application.getLoginUser().getId());
			map.put("type", 5);
			map.put("lng", mMyLatLng.longitude);
			map.put("lat", mMyLatLng.latitude);
			ArrayList<Object> data = new ArrayList<Object>();
			data.add(map);
			MyJson mj = new MyJson();
			mj.setData(data);
			Gson gson = new Gson();
			String json = gson.toJson(mj);
			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "update");
			httpMap.put("hdr", "ParkingLot");
			httpMap.put("_json", json);
			HttpClient httpClient = new HttpClient(this);
			httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						String suc = jo.getString("success");
						if (suc.equals("true")) {
							JSONArray data = jo.getJSONArray("data");
							if (data.length() == 0) {
								Toast.makeText(MainActivity.this, "附近暂无车位", Toast.LENGTH_SHORT).show();
							} else {
								JSONObject joPark = data.getJSONObject(0);
								ParkingLot pLot = new ParkingLot();
								pLot.setId(joPark.getInt("id"));
								pLot.setName(joPark.optString("name"));
								pLot.setAddress(joPark.optString("address"));
								pLot.setDistance(joPark.getInt("distance"));
								pLot.setPrice((float) joPark.getDouble("price"));
								pLot.setLat(joPark.getDouble("lat"));
								pLot.setLng(joPark.getDouble("lng"));
								pLot.setIpsNum(joPark.getInt("ipsNum"));// 抢车位总数
								pLot.setIplNum(joPark.getInt("iplNum"));// 设置车位总数
								pLot.setIpsRemainNum(joPark.getInt("ipsRemainNum"));// 抢车位剩余数量
								pLot.setIplRemainNum(joPark.getInt("iplRemainNum"));// 设置车位剩余数量
								// Keys such as nature.id are read as single flat field names that
								// contain a dot, not as nested objects.
								pLot.setNatureId(joPark.getInt("nature.id"));
								pLot.setNatureName(joPark.optString("nature.nature"));
								pLot.setType(joPark.getInt("type.id"));
								Intent intent = new Intent();
								if (joPark.getInt("ipsRemainNum") > 0)
									intent.setClass(MainActivity.this, GrabSpacesActivity.class);
								else
									intent.setClass(MainActivity.this, SetSpacesActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("pLot", pLot);
								bundle.putDouble("my_latitude", mMyLatLng.latitude);
								bundle.putDouble("my_longitude", mMyLatLng.longitude);
								bundle.putString("my_address", mMyAddress);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {
							String exception = jo.getString("exception");
							Toast.makeText(MainActivity.this, exception, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@SuppressLint("NewApi")
	public void initMap() {
		// Sets up the map widget, the custom zoom buttons and the location client, then registers
		// the listeners that drive reloading and the lot popup.
		mCurrentMode = LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Removes the child at index 3 of the map view, then hides every remaining ImageView and
		// ZoomControls child of the map; zooming is done through map_jia and map_jian below
		// instead.
		mMapView.removeViewAt(3);
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls)
				child.setVisibility(View.GONE);
		}
		ImageView iv_map_jia = (ImageView) findViewById(R.id.map_jia);
		iv_map_jia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		});
		ImageView iv_map_jian = (ImageView) findViewById(R.id.map_jian);
		iv_map_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}
		});

		mBaiduMap = mMapView.getMap();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms makes the listener fire about once a second. The address is
		// requested so that mMyAddress can be filled from each fix.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);// 返回手机当前的详细地址
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 监听地图操作事件
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Lots are reloaded only after the centre moves more than 2000 m from where they
				// were last loaded, which matches the 2000 m radius sent in getParks. For example,
				// a 1500 m pan keeps the markers, while a 2500 m pan reloads and moves the
				// reference point. move 0 leaves the map where the user put it. The key
				// coordinates follow the centre on every pan, so the next refresh or radio tap
				// searches here.
				mCenterLatLng = mBaiduMap.getMapStatus().bound.getCenter();
				if (DistanceUtil.getDistance(mCenterLatLng, mLastLatLng) > 2000) {
					getParks("", mCenterLatLng.longitude + "", mCenterLatLng.latitude + "", mRadioPark, 0);
					mLastLatLng = mCenterLatLng;
				}
				mkeyLat = mCenterLatLng.latitude + "";
				mkeyLng = mCenterLatLng.longitude + "";
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});

		// 点击车位监听事件
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only lot markers carry an extra bundle; the device marker and any lot marker
				// whose data failed to parse have none, so tapping them shows nothing.
				if (marker.getExtraInfo() != null) {
					final ParkingLot pLot = (ParkingLot) marker.getExtraInfo().get("pLot");
					showOverlay(pLot, marker.getPosition());
				}
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping an empty part of the map closes any open lot popup.
				mBaiduMap.hideInfoWindow();
			}
		});

	}

	// 搜索停车场
	public void initSearch() {
		// The search field acts as a button: tapping it opens SearchActivity with the current city
		// instead of typing into the field here.
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		keyWorldsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("city", mCity);
				bundle.putBoolean("isVoice", false);
				i.putExtras(bundle);
				startActivityForResult(i, REQUSET);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen place's keyword and coordinates replace the stored key values, and lots are
		// loaded there with move 1 so the map centres on that place.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			mkeyWord = data.getStringExtra("keyWord");
			mkeyLng = data.getStringExtra("keyLng").toString();
			mkeyLat = data.getStringExtra("keyLat").toString();
			keyWorldsView.setText(mkeyWord);
			getParks(mkeyWord, mkeyLng, mkeyLat, mRadioPark, 1);
		}
	}

	// 调用服务器接口查询附近车位
	public void getParks(String keyWord, String longitude, String latitude, int type, final int move) {
		// Builds a MyJson query with filters for the given lng and lat, distance 2000 and type
		// equal to the radio choice, sorted by ascending distance. It also carries the user id and
		// stored password when someone is logged in. A successful reply replaces allParksData and
		// redraws through showAllParks, passing move on unchanged. The progress bar appears on
		// start and is cancelled on success or failure; if success is false, the old markers stay.
		MyJson mj = new MyJson();
		User user = new User();
		if (application.getLoginUser() != null) {
			user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			mj.setUser(user);
		}

		// 构建filter对象
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter1 = new FilterInfo();
		filter1.setField("lng");
		filter1.setLogic("=");
		filter1.setValue(longitude);
		FilterInfo filter2 = new FilterInfo();
		filter2.setField("lat");
		filter2.setLogic("=");
		filter2.setValue(latitude);
		FilterInfo filter3 = new FilterInfo();
		filter3.setField("distance");
		filter3.setLogic("=");
		filter3.setValue("2000");
		FilterInfo filter4 = new FilterInfo();
		filter4.setField("type");
		filter4.setLogic("=");
		filter4.setValue(type + "");

		filterList.add(filter1);
		filterList.add(filter2);
		filterList.add(filter3);
		filterList.add(filter4);

		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		SortInfo sortInfo = new SortInfo();
		sortInfo.setField("distance");
		sortInfo.setSort("ASC");
		sortList.add(sortInfo);

		mj.setFilterInfo(filterList);
		mj.setSortInfo(sortList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onLoading(long arg0, long arg1, boolean arg2) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						allParksData = jo.getJSONArray("data");// 获取所有最近的停车场
						showAllParks(move);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				httpClient.cannelProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
			}
		});
	}

	// 在百度地图上显示所有搜索到的车位&并通过参数判断是否从新定位中心点
	public void showAllParks(int move) {
		// Needs a device fix, because the device marker is the first thing drawn after the map is
		// cleared. Each lot becomes a marker whose colour comes from its type id, and whose extra
		// bundle holds a ParkingLot for the click listener. If a lot's JSON lacks a field, the
		// exception is logged and that lot stops there, possibly leaving its marker on the map
		// without extra info.
		if (mMyLatLng == null) {
			Toast.makeText(MainActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
			return;
		}
		mBaiduMap.clear();
		showMylocation();
		// 1：橙色,2:绿色,3:粉紫色,4:深蓝色
		int[] marker_color = { R.drawable.ic_marker_orange, R.drawable.ic_marker_green, R.drawable.ic_marker_pink, R.drawable.ic_marker_blue };
		LatLng resLatLng, firstLatLng = null;
		for (int i = 0; i < allParksData.length(); i++) {
			try {
				JSONObject joPark = allParksData.getJSONObject(i);
				int lotTypeId = joPark.getInt("type.id");
				resLatLng = new LatLng(joPark.getDouble("lat"), joPark.getDouble("lng"));
				if (firstLatLng == null)
					firstLatLng = resLatLng;
				// Type ids 1 to 4 pick orange, green, pink and blue in that order, and any larger
				// id keeps blue; for example, type 2 reads marker_color[1], the green marker.
				int markerColor = R.drawable.ic_marker_blue;
				if (lotTypeId <= marker_color.length)
					markerColor = marker_color[lotTypeId - 1];
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(markerColor);
				OverlayOptions option = new MarkerOptions().position(resLatLng).icon(bitmap);
				Marker marker = (Marker) mBaiduMap.addOverlay(option);
				ParkingLot pLot = new ParkingLot();
				pLot.setId(joPark.getInt("id"));
				pLot.setName(joPark.getString("name"));
				pLot.setAddress(joPark.getString("address"));
				pLot.setDistance(joPark.getInt("distance"));
				pLot.setPrice((float) joPark.getDouble("price"));
				pLot.setLat(joPark.getDouble("lat"));
				pLot.setLng(joPark.getDouble("lng"));
				pLot.setIpsNum(joPark.getInt("ipsNum"));// 抢车位总数
				pLot.setIplNum(joPark.getInt("iplNum"));// 设置车位总数
				pLot.setIpsRemainNum(joPark.getInt("ipsRemainNum"));// 抢车位剩余数量
				pLot.setIplRemainNum(joPark.getInt("iplRemainNum"));// 设置车位剩余数量
				pLot.setNatureId(joPark.getInt("nature.id"));
				pLot.setNatureName(joPark.optString("nature.nature"));
				pLot.setType(lotTypeId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pLot", pLot);
				marker.setExtraInfo(bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With move 1, the map is centred on the key coordinates at four levels below the maximum
		// zoom; move 0 leaves the view as it is. mkeyLat and mkeyLng must be set and numeric here,
		// because they are parsed with parseDouble.
		if (move == 1) {
			if (firstLatLng == null)
				firstLatLng = this.mMyLatLng;
			final LatLng keyLatLng = new LatLng(Double.parseDouble(mkeyLat), Double.parseDouble(mkeyLng));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(keyLatLng, mBaiduMap.getMaxZoomLevel() - 4);
			mBaiduMap.setMapStatus(u);
		}
	}

	// 在地图上显示自己的位置
	public void showMylocation() {
		// Adds the device marker as an ordinary overlay, so every mBaiduMap.clear() also removes
		// it and it must be drawn again afterwards.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc);
		OverlayOptions option = new MarkerOptions().position(mMyLatLng).icon(bitmap);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
	}

	// 重写返回键
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back exits only when pressed twice within 800 ms. A press at 0 ms shows the toast, a
		// second press at 500 ms calls System.exit, and a press at 1000 ms shows the toast again
		// and becomes the new first press. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClickTime = System.currentTimeMillis();
			if (secondClickTime - firstClickTime > 800) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstClickTime = secondClickTime;
				return true;
			} else {
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	// 通过userId查询最新状态&改变界面显示内容
	public void getMyParkStatus() {
		// Loads the spaces booked by the logged-in user and reads only the first row. It stores
		// status, lot, space code and destine time in application, where initFloatLayer, onResume,
		// the location listener and MessageHandler read them later. Status 2, 3 or 4 switches to
		// the booking layer. Any other status, or no row at all, returns to the map view; no row
		// also resets the status to 0.
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("destineUserId");
		filter.setLogic("=");
		filter.setValue(application.getLoginUser().getId() + "");
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Spaces");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						if (data.length() != 0) {
							JSONObject joPark = data.getJSONObject(0);
							ParkingLot pLot = new ParkingLot();
							pLot.setId(joPark.getInt("lotId.id"));
							pLot.setSpaceId(joPark.getInt("id"));
							pLot.setName(joPark.optString("lotId.name"));
							pLot.setAddress(joPark.optString("lotId.address"));
							pLot.setCarNumber(joPark.optString("carNumber"));
							pLot.setPrice((float) joPark.getDouble("price"));
							pLot.setIpsNum(joPark.getInt("lotId.ipsNum"));// 抢车位总数
							pLot.setIplNum(joPark.getInt("lotId.iplNum"));// 设置车位总数
							pLot.setIpsRemainNum(joPark.getInt("lotId.ipsRemainNum"));// 抢车位剩余数量
							pLot.setIplRemainNum(joPark.getInt("lotId.iplRemainNum"));// 设置车位剩余数量
							pLot.setLat(joPark.getDouble("lat"));
							pLot.setLng(joPark.getDouble("lng"));
							pLot.setType(joPark.getInt("type.id"));
							pLot.setNatureId(joPark.getInt("lotId.nature.id"));
							pLot.setNatureName(joPark.optString("lotId.nature.nature"));
							pLot.setGateway(joPark.optString("gateway"));

							int statusId = joPark.getInt("status.id");
							joPark.optString("code");
							String codeText = joPark.optString("codeText");
							String destineTime = joPark.optString("destineTime");
							// The gate code comes from ipsCode for type 1 and from iplCode for
							// every other type.
							String ipCode;
							if (joPark.getInt("type.id") == 1)
								ipCode = joPark.optString("ipsCode");
							else
								ipCode = joPark.optString("iplCode");

							pLot.setIpCode(ipCode);
							application.setParkStatus(statusId);
							application.setParkingLot(pLot);
							application.setSpaceId(codeText);
							application.setDestineTime(destineTime);
							if (application.getParkStatus() == 2 || application.getParkStatus() == 3
									|| application.getParkStatus() == 4) {
								// Cancelling the shared timer here also stops the 10-second poll
								// set up in onResume. From then on only the one-second
								// elapsed-time task runs, until the next onResume schedules the
								// poll again. The map is cleared, so lot markers are gone while
								// the booking layer is shown.
								setViewsFloatShow(true);
								if (timer != null) {
									timer.cancel();
									timer = new Timer(true);
								}
								if (task != null) {
									task.cancel();
									task = new TimerTask() {
										public void run() {
											messageHandler.PosMessage(1, "");
										}
									};
								}
								timer.schedule(task, 1000, 1000); // 1s 延迟后每秒更新一次
								initFloatLayer();
								mBaiduMap.clear();
							} else {
								setViewsFloatShow(false);
							}

						} else {
							application.setParkStatus(0);
							setViewsFloatShow(false);
						}
					} else {
						String exception = jo.getString("exception");
						Toast.makeText(MainActivity.this, exception, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 点击图标显示停车场信息
	public void showOverlay(final ParkingLot pLot, LatLng latlng) {
		// Builds the popup shown above a lot marker. Type 1 uses popup_overlay with two counters,
		// for grab and set spaces. Every other type uses popup_overlay_grab with one counter,
		// whose label and action depend on the type. Actions that need an account send logged-out
		// users to LoginActivity first.
		View view = null;
		final int id = pLot.getId();
		String name = pLot.getName();
		final double poi_latitude = pLot.getLat();
		final double poi_longitude = pLot.getLng();
		int ipsNum = pLot.getIpsNum();
		int iplNum = pLot.getIplNum();
		int ipsRemainNum = pLot.getIpsRemainNum();
		int iplRemainNum = pLot.getIplRemainNum();
		int lotTypeId = pLot.getType();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (lotTypeId == 1) {
			view = inflater.inflate(R.layout.popup_overlay, null);
		} else {
			view = inflater.inflate(R.layout.popup_overlay_grab, null);
		}
		TextView tv_poi_name = (TextView) view.findViewById(R.id.name);
		tv_poi_name.setText(pLot.getName());

		TextView tv_distance = (TextView) view.findViewById(R.id.distance);
		double dis = DistanceUtil.getDistance(mMyLatLng, new LatLng(poi_latitude, poi_longitude));
		// Distance is shown in metres below 100 m and otherwise in kilometres to one decimal
		// place. For example, 99.6 m shows 100m, while 1234 m gives round(12.34) = 12, then 12 /
		// 10.0 = 1.2km.
		if (dis < 100)
			tv_distance.setText(Math.round(dis) + "m");
		else
			tv_distance.setText((Math.round(dis / 100.0) / 10.0) + "km");

		switch (lotTypeId) {
		case 1:
			TextView tv_sum_grab = (TextView) view.findViewById(R.id.sum_grab);
			// Counters read remaining/total, with remaining in orange and total in grey; for
			// example, 3 left out of 10 shows 3/10.
			tv_sum_grab.setText(Html.fromHtml("<font color='#FC6229'>" + ipsRemainNum + "</font><font color='gray'>/" + ipsNum + "</font>"));

			TextView tv_sum_set = (TextView) view.findViewById(R.id.sum_set);
			tv_sum_set.setText(Html.fromHtml("<font color='#FC6229'>" + iplRemainNum + "</font><font color='gray'>/" + iplNum + "</font>"));

			// Nature id 3 relabels the lower button and makes it open GrabSpacesActivity; for any
			// other nature id, that button starts navigation.
			if (pLot.getNatureId() == 3) {
				TextView tv_btn_grab = (TextView) view.findViewById(R.id.btn_grab);
				tv_btn_grab.setText("停车");
			}

			final LinearLayout halfup = (LinearLayout) view.findViewById(R.id.halfup);
			// The upper half opens SetSpacesActivity with the lot and the device position and
			// address.
			halfup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(MainActivity.this, SetSpacesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pLot", pLot);
						bundle.putDouble("my_latitude", mMyLatLng.latitude);
						bundle.putDouble("my_longitude", mMyLatLng.longitude);
						bundle.putString("my_address", mMyAddress);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});

			final LinearLayout halfdown = (LinearLayout) view.findViewById(R.id.halfdown);
			halfdown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// 停车
						if (pLot.getNatureId() == 3) {
							intent.setClass(MainActivity.this, GrabSpacesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("pLot", pLot);
							bundle.putDouble("my_latitude", mMyLatLng.latitude);
							bundle.putDouble("my_longitude", mMyLatLng.longitude);
							bundle.putString("my_address", mMyAddress);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// 导航到达停车场
							halfdown.setEnabled(false);
							new Handler().postDelayed(new Runnable() {
								public void run() {// 5秒钟后执行
									halfdown.setEnabled(true);
								}
							}, 5000);
							if (BaiduNaviManager.isNaviInited()) {
								routeplanToNavi(poi_longitude, poi_latitude, pLot.getName(), Utils.NAVI_COORDINATE_TYPE);
							}
						}
					}
				}
			});
			break;
		case 2:
			// 2抢车位直接导航
			if (pLot.getNatureId() == 3) {
				TextView tv_set = (TextView) view.findViewById(R.id.btn_grab);
				tv_set.setText("停车");
			}
			TextView tv_sum_grab2 = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_grab2.setText(Html.fromHtml("<font color='#FC6229'>" + ipsRemainNum + "</font><font color='gray'>/" + ipsNum + "</font>"));
			LinearLayout tv_grab2 = (LinearLayout) view.findViewById(R.id.ll_grab);
			tv_grab2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// 停车
						if (pLot.getNatureId() == 3) {
							intent.setClass(MainActivity.this, GrabSpacesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("pLot", pLot);
							bundle.putDouble("my_latitude", mMyLatLng.latitude);
							bundle.putDouble("my_longitude", mMyLatLng.longitude);
							bundle.putString("my_address", mMyAddress);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// 导航到达停车场
							tv_grab2.setEnabled(false);
							new Handler().postDelayed(new Runnable() {
								public void run() {// 5秒钟后执行
									tv_grab2.setEnabled(true);
								}
							}, 5000);
							if (BaiduNaviManager.isNaviInited()) {
								routeplanToNavi(poi_longitude, poi_latitude, pLot.getName(), Utils.NAVI_COORDINATE_TYPE);
							}
						}
					}
				}
			});
			break;
		case 3:
			// 3可订车位
			TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
			tv_tab.setText("可定车位：");
			TextView tv_sum_set2 = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_set2.setText(Html.fromHtml("<font color='#FC6229'>" + iplRemainNum + "</font><font color='gray'>/" + iplNum + "</font>"));
			TextView tv_set2 = (TextView) view.findViewById(R.id.btn_grab);
			tv_set2.setText("预定");
			LinearLayout ll_set2 = (LinearLayout) view.findViewById(R.id.ll_grab);
			ll_set2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(MainActivity.this, SetSpacesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pLot", pLot);
						bundle.putDouble("my_latitude", mMyLatLng.latitude);
						bundle.putDouble("my_longitude", mMyLatLng.longitude);
						bundle.putString("my_address", mMyAddress);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			break;
		default:
			// Any other type shows only the grab-space total and navigates on tap, with no login
			// check.
			TextView tv_tab4 = (TextView) view.findViewById(R.id.tv_tab);
			tv_tab4.setText("车位数量：" + ipsNum);
			TextView tv_sum_set4 = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_set4.setText("");
			final LinearLayout ll_set4 = (LinearLayout) view.findViewById(R.id.ll_grab);
			ll_set4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ll_set4.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
						public void run() {// 5秒钟后执行
							ll_set4.setEnabled(true);
						}
					}, 5000);
					if (BaiduNaviManager.isNaviInited()) {
						routeplanToNavi(poi_longitude, poi_latitude, pLot.getName(), Utils.NAVI_COORDINATE_TYPE);
					}
				}
			});
			break;
		}

		// Any open popup is hidden before the new one is shown, so only one lot popup is visible
		// at a time.
		InfoWindow infoWindow = new InfoWindow(view, latlng, -47);
		// 显示InfoWindow
		mBaiduMap.hideInfoWindow();
		mBaiduMap.showInfoWindow(infoWindow);
	}

	/***************************************************************************************************************************************************************************************************************************************************************************
	 * ***************************************************************************************************************************************************************************************************************************************************************************
	 * *****************************************************************************************************************百度导航****************************************************************************************************************************************************************************
	 * **********************************************************************************************************************************************************************************************************************************************************************************
	 ***************************************************************************************************************************************************************************************************************************************************************************/

	/**
	 * 发起路线规划
	 */
	private void routeplanToNavi(Double poi_lng, Double poi_lat, String poi_name, CoordinateType coType) {
		// 距离小于50米不建议导航
		LatLng poiLatLng = new LatLng(poi_lat, poi_lng);
		// Refuses to plan when the lot is less than 50 m from the device. Otherwise it builds a
		// two-node route from the device position and address to the lot, using the caller's
		// coordinate type for both, and launches the navigator. When planning completes,
		// DemoRoutePlanListener opens the guidance screen. Requires a device fix.
		double distance = DistanceUtil.getDistance(mMyLatLng, poiLatLng);
		if (distance < 50) {
			Toast.makeText(this, "距离过近无法导航", Toast.LENGTH_SHORT).show();
			return;
		}

		BNRoutePlanNode sNode = new BNRoutePlanNode(mMyLatLng.longitude, mMyLatLng.latitude, mMyAddress, null, coType);
		BNRoutePlanNode eNode = new BNRoutePlanNode(poi_lng, poi_lat, poi_name, null, coType);
		if (sNode != null && eNode != null) {

			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);

			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * Keeps the start node so it can pass it to BNDemoGuideActivity under ROUTE_PLAN_NODE once the
	 * navigator is ready; a failed plan does nothing.
	 */
	public class DemoRoutePlanListener implements RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(MainActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(MainActivity.ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {

		}
	}

	// 定位回调
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs for every fix. It updates the SDK location data, the device position and address,
		 * and the city. The first fix also centres the map four zoom levels below maximum, draws
		 * the device marker and loads lots there with move 0, since the map is already being
		 * moved. While a booking is active, each fix also refreshes the distance in the floating
		 * layer, using the same m/km rule as the popup.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向
					.direction(100)
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);// 位置坐标
			TextView view = (TextView) findViewById(R.id.test1);

			mMyLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			mMyAddress = location.getAddress().address;
			if (isFirstLoc) {
				isFirstLoc = false;
				// Seeding both values with the first fix makes the 2000 m reload check measure
				// from the starting position, and lets the refresh and radio buttons work before
				// any pan.
				mLastLatLng = mMyLatLng;
				mCenterLatLng = mMyLatLng;
				ll_map_refresh.setVisibility(View.VISIBLE);
				ll_map_loc.setVisibility(View.VISIBLE);
				float f = mBaiduMap.getMaxZoomLevel();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mMyLatLng, f - 4);
				mBaiduMap.animateMapStatus(u);
				showMylocation();
				getParks("", location.getLongitude() + "", location.getLatitude() + "", mRadioPark, 0);
			}
			if (location.getCity() != null) {
				mCity = location.getCity();
			}
			// 定位时顺便更新距离数据
			if (application.getParkStatus() == 2 || application.getParkStatus() == 3 || application.getParkStatus() == 4) {
				// The lot is read from application on each fix, so a booking loaded later by
				// getMyParkStatus is picked up without restarting location.
				parkingLot = application.getParkingLot();
				tv_distance_float = (TextView) findViewById(R.id.distance);
				double dis = DistanceUtil.getDistance(mMyLatLng, new LatLng(parkingLot.getLat(), parkingLot.getLng()));
				if (dis < 100)
					tv_distance_float.setText(Math.round(dis) + "m");
				else
					tv_distance_float.setText((Math.round(dis / 100.0) / 10.0) + "km");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// **************************************************************************************************************************************
	// 版本更新
	// **************************************************************************************************************************************
	public int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// Returns the installed package's versionCode, which checkVersion compares with the
		// server's versionNum.
		return packInfo.versionCode;

	}

	// 获取服务器app最新版本号
	public void getSeverVersionCode() {
		// 构建filter对象
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		// Queries AppUpdate rows whose appName is android and uses the first one. Its downUrl and
		// content are stored for the download and the dialog text, and versionNum goes to
		// checkVersion. Any exception from checkVersion, such as a failed package lookup, is only
		// logged.
		FilterInfo filter = new FilterInfo();
		filter.setField("appName");
		filter.setLogic("=");
		filter.setValue("android");
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "AppUpdate");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						if (data.length() != 0) {
							JSONObject joPark = data.getJSONObject(0);
							downUrl = joPark.optString("downUrl");
							int versionNum = joPark.getInt("versionNum");
							versionUpdateContent = joPark.optString("content");
							checkVersion(versionNum);
						}
					} else {
						String exception = jo.getString("exception");
						Toast.makeText(MainActivity.this, exception, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MainActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the update dialog only when the installed versionCode is lower than the server's. For
	 * example, installed 5 against server 6 prompts, while 6 against 6 or 7 against 6 does
	 * nothing. The stored content is rendered as HTML inside the dialog.
	 */
	public void checkVersion(int serverVersionCode) throws Exception {
		int versionCode = getVersionCode();
		View layout;
		if (versionCode < serverVersionCode) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.version_update_tips, null);
			TextView tv_tips = (TextView) layout.findViewById(R.id.tips);
			tv_tips.setText(Html.fromHtml(versionUpdateContent));

			Builder builder = new Builder(this);
			builder.setView(layout);
			// 设置对话框的标题
			builder.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDownloadDialog();// 显示更新框
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// 生成对话框
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Creates the progress dialog that MessageHandler updates for codes 2 and 3, and starts the
	 * download at once. The progress views are assigned before the thread starts, because the
	 * thread's first message reads them.
	 */
	private void showDownloadDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.version_update_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadDialog.dismiss();
				// Setting the flag ends the loop after the current chunk; code 3 is never posted,
				// so the partial file stays at saveFileName and is not installed.
				interceptFlag = true; // 用户取消下载
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		downLoadApk();// 下载应用
	}

	private void downLoadApk() {
		// Each call starts a new thread on the same runnable and file path.
		downloadApkThread = new Thread(downloadApkRunnable);
		downloadApkThread.start();
	}

	/**
	 * Passes the downloaded file to the package installer through a file URI, but only when the
	 * file exists and passes isSignedAsThisApp; a file that fails the check is deleted.
	 */
	private void installApk() {
		File file = new File(saveFileName);
		if (!file.exists()) {
			return;
		}
		if (!isSignedAsThisApp(file)) {
			file.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean isSignedAsThisApp(File apk) {
		// Reads the archive's package name and signatures. Returns true only when the name equals
		// this app's and the signature array equals the installed one element by element, in the
		// same order. An unreadable archive, missing signatures or a different package returns
		// false, and so does a failed lookup of the installed package.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 消息处理
	class MessageHandler extends BaseHandler {
		/**
		 * Runs the work posted by the timers and the download thread. Code 1 updates the
		 * elapsed-time label, 2 the download progress, 3 closes the dialog and installs, and 4
		 * re-queries the parking status; other codes go to the base handler.
		 */
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 预定时间
				long beginT = fromDateStringToLong(application.getDestineTime());
				// 手机上的当前时间
				long endT = fromDateStringToLong(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				// Elapsed time since the booking's destine time, counted upward: the phone's
				// current time minus the destine time, in whole seconds. For example, 90061 s
				// gives hor 25, so 1 day and 1 hour, shown as 1天1小时; 3725 s gives 1小时2分; 65 s
				// gives 1分5秒. At most two parts are shown, starting with the largest non-zero one.
				long secs = (endT - beginT) / 1000;
				int hor = (int) secs / 3600;
				int day = hor / 24;
				int hor_left = hor % 24;
				int min = (int) secs / 60;
				int min_left = min % 60;
				int sec_left = (int) secs % 60;
				String countdown;
				if (day != 0) {
					if (hor_left != 0)
						countdown = day + "天" + hor_left + "小时";
					else if (min_left != 0)
						countdown = day + "天" + min_left + "分";
					else if (sec_left != 0)
						countdown = day + "天" + sec_left + "秒";
					else
						countdown = day + "天" + sec_left + "秒";
				} else {
					if (hor_left != 0)
						if (min_left != 0)
							countdown = hor_left + "小时" + min_left + "分";
						else if (sec_left != 0)
							countdown = hor_left + "小时" + sec_left + "秒";
						else
							countdown = hor_left + "小时" + sec_left + "秒";
					else if (min_left != 0)
						countdown = min_left + "分" + sec_left + "秒";
					else
						countdown = sec_left + "秒";
				}
				final TextView tv_already_time = (TextView) findViewById(R.id.already_time);
				tv_already_time.setText(countdown);
				break;
			case 2:
				// The value comes from the shared progress field, not from the message.
				mProgressBar.setProgress(progress);
				tv_progress.setText(progress + "%");
				break;
			case 3:
				downloadDialog.dismiss();
				installApk();
				break;
			case 4:
				// Shows a toast on each 10-second poll before requesting the status again.
				Toast.makeText(MainActivity.this, "查询状态", Toast.LENGTH_SHORT).show();
				getMyParkStatus();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Switches between the booking layer and the normal map controls. While the booking is shown,
	 * a touch listener that returns true on the map view's first child swallows every touch there,
	 * so the map cannot be dragged. The false branch installs a listener that returns false, so
	 * touches pass through again.
	 */
	public void setViewsFloatShow(boolean bl) {
		if (bl) {
			ll_floating_layer.setVisibility(View.VISIBLE);
			ll_keyword.setVisibility(View.GONE);
			tv_akey.setVisibility(View.GONE);
			ll_map_refresh.setVisibility(View.GONE);
			ll_map_loc.setVisibility(View.GONE);
			ll_zoom.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			View v = mMapView.getChildAt(0);
			v.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			ll_floating_layer.setVisibility(View.GONE);
			ll_keyword.setVisibility(View.VISIBLE);
			tv_akey.setVisibility(View.VISIBLE);
			ll_map_refresh.setVisibility(View.VISIBLE);
			ll_map_loc.setVisibility(View.VISIBLE);
			ll_zoom.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			View v = mMapView.getChildAt(0);
			v.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

}
