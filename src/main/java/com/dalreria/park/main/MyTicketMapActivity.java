/*
 * Shows one parking lot, chosen by the "lotId" intent extra, on a Baidu map and lets the user go
 * on to book or grab a space there. onCreate sets up the map and a location client, then getParks
 * asks the server for lots whose id matches. Its callback stores the returned JSON array, and
 * showAllParks turns each entry into a coloured marker with a ParkingLot attached. showOverlay
 * builds an info window whose layout and buttons depend on the lot type, and tapping a marker
 * opens it again. The first location fix fills mMyLatLng and mMyAddress, which the distance label,
 * the map recentring and the booking buttons all read.
 */
package com.dalreria.park.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketMapActivity extends BaseActivity {

	/**
	 * Points at the live screen from onCreate until onDestroy, and is null at other times.
	 */
	public static MyTicketMapActivity _instance = null;
	private MapView mMapView;
	// 百度地图
	private BaiduMap mBaiduMap;
	// 百度地图定位服务
	private LocationClient mLocClient;
	public MyLocationListenner myListener;// 定位监听器
	// 第一次定位
	boolean isFirstLoc = true;

	/**
	 * Starts as a default city and is replaced by each location fix that reports a city.
	 */
	private String mCity = "武汉";
	private LatLng mCenterLatLng;// 地图移动的中心点定位

	private String mMyAddress; // 我的地址
	private LatLng mMyLatLng; // 手机当前的定位
	private LatLng mLastLatLng; // 地图中心点对应的定位
	/**
	 * showAllParks appends each lot it parses, and mBaiduMap.clear() does not empty this list.
	 */
	private List<ParkingLot> listPlot;
	/**
	 * Holds the "data" array from the last successful server reply, which showAllParks reads.
	 */
	private JSONArray allParksData;
	/**
	 * Taken from the "lotId" intent extra and used as the id filter for the server request.
	 */
	private int lotId = 0; // 当前点击的lot_id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be set before initMap looks up bmapView.
		setContentView(R.layout.my_ticket_map);

		_instance = this;

		// 地图初始化
		initMap();
		// Runs after initMap, so mBaiduMap already exists when the server reply reaches
		// showAllParks.
		initButton();

	}

	public void initButton() {
		// getExtras() must not be null; if the "lotId" key is missing, getInt returns 0.
		lotId = getIntent().getExtras().getInt("lotId"); // 停车场Id

		listPlot = new ArrayList<ParkingLot>();
		// move 1 asks showAllParks to recentre the map once the lots are drawn.
		getParks(lotId, 1); // 请求网络，1:移动地图中心点

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyTicketMapActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.removeViewAt(3); // 移除索引为3的子视图
		// 隐藏图片和缩放控件
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
		}
		// 得到Map实例
		mBaiduMap = mMapView.getMap();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		// 百度地图定位服务
		mLocClient = new LocationClient(this);
		// 定位监听器
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude system, the one the map and DistanceUtil work in.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix arrives every 1000 ms until the screen is destroyed. Only the first one stores
		// position and address, while later ones just refresh the location data and city.
		option.setScanSpan(1000); // 间隔时间
		option.setIsNeedAddress(true); // 需要地址
		option.setNeedDeviceDirect(true); // 指南针返回
		mLocClient.setLocOption(option);
		// 开启定位
		mLocClient.start();

		// Markers come from showAllParks, which attaches the parsed ParkingLot under "pLot".
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// 显示停车场信息窗
				if (marker.getExtraInfo() != null) {
					ParkingLot pLot = (ParkingLot) marker.getExtraInfo().get("pLot");
					showOverlay(pLot, marker.getPosition());
				}
				// Returning true consumes the tap, so the map gets no further marker handling.
				return true;
			}
		});

		// 地图点击监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			// Tapping empty map closes whichever info window is open.
			public void onMapClick(LatLng point) {
				// 隐藏文字InfoWindow
				mBaiduMap.hideInfoWindow();
			}

			// 地图上的POI点击监听
			public boolean onMapPoiClick(MapPoi poi) {
				// POI taps are not consumed and get the map's default handling.
				return false;
			}
		});
	}

	/**
	 * 定位监听器 BDLocationListener
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix can arrive after the view is gone or with no data, so both are checked first.
			if (location == null || mMapView == null) {
				return;
			}
			// Accuracy comes from the fix's radius, while the direction is fixed at 100 rather
			// than read from the compass.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			TextView view = (TextView) findViewById(R.id.test1);
			// 第一次定位
			if (isFirstLoc) {
				isFirstLoc = false;
				mMyLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				mMyAddress = location.getAddress().address;

				mBaiduMap.getMaxZoomLevel();
			}

			// A fix without a city keeps the previous value of mCity.
			if (location.getCity() != null) {
				mCity = location.getCity();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Sends a "load" request for ParkingLot rows with id equal to id, then draws the reply on the
	 * map; move is passed on to showAllParks.
	 */
	public void getParks(int id, final int move) {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();

		MyJson mj = new MyJson();
		User user = new User();

		// A logged-in request carries the user id and the password saved under "PASSWORD", or an
		// empty string if none is saved; otherwise the request has no user.
		if (application.getLoginUser() != null) {
			user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));

			mj.setUser(user);
		}

		// A single id = value filter, so the reply is expected to hold only the requested lot.
		FilterInfo filter1 = new FilterInfo();
		filter1.setField("id");
		filter1.setLogic("=");
		filter1.setValue(id + "");
		filterList.add(filter1);

		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		// 调用httpclient
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		// The server receives the handler name, the operation and the Gson-serialized MyJson as
		// form fields.
		httpMap.put("opt", "load");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", json);

		HttpClient httpClient = new HttpClient(MyTicketMapActivity.this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			public void onLoading(long total, long current, boolean isUploading) {

			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					// "success" is compared as the text "true"; any other value shows the
					// search-failed toast. A missing key or bad JSON throws JSONException and
					// shows the network toast instead.
					if (jo.getString("success").equals("true")) {
						allParksData = jo.getJSONArray("data");
						// 显示停车场
						showAllParks(move);
					} else {
						Toast.makeText(MyTicketMapActivity.this, "搜索失败！", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyTicketMapActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyTicketMapActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 显示所有车位
	public void showAllParks(int move) {
		// 清空地图

		mBaiduMap.clear();

		// Indexed by type id minus 1: type 1 is orange, 2 is green and 3 is pink.
		int[] marker_color = { // 颜色 ，id从1开始 列表
				R.drawable.ic_marker_orange, R.drawable.ic_marker_green, R.drawable.ic_marker_pink };

		LatLng resLatLng;
		LatLng firstLatLng = null;

		// Each entry has its own try block, so one malformed entry is skipped and the loop goes
		// on.
		for (int i = 0; i < allParksData.length(); i++) {
			try {
				JSONObject joPark = allParksData.getJSONObject(i);
				// The server sends nested fields as flattened keys such as "type.id".
				int lotTypeId = joPark.getInt("type.id");

				resLatLng = new LatLng(joPark.getDouble("lat"), joPark.getDouble("lng"));
				// Only the first entry that parses sets the point the map may recentre on.
				if (firstLatLng == null) {
					firstLatLng = resLatLng; // 将第一个停车场定为屏幕中心点
				}

				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(marker_color[lotTypeId - 1]);

				OverlayOptions option = new MarkerOptions().position(resLatLng).icon(bitmap);

				// The marker is added before the lot fields are read, so a parse failure after
				// this line leaves a marker without extra info.
				Marker marker = (Marker) mBaiduMap.addOverlay(option);

				ParkingLot pLot = new ParkingLot();
				pLot.setId(joPark.getInt("id"));
				pLot.setName(joPark.getString("name"));
				pLot.setAddress(joPark.getString("address"));
				pLot.setDistance(joPark.getInt("distance"));
				pLot.setPrice((float) joPark.getDouble("price"));
				pLot.setLat(joPark.getDouble("lat"));
				pLot.setLng(joPark.getDouble("lng"));
				pLot.setIpsNum(joPark.getInt("ipsNum"));
				pLot.setIplNum(joPark.getInt("iplNum"));
				pLot.setIpsRemainNum(joPark.getInt("ipsRemainNum"));
				pLot.setIplRemainNum(joPark.getInt("iplRemainNum"));
				pLot.setNatureId(joPark.getInt("nature.id"));
				// optString gives an empty string when the key is absent, where getString would
				// throw.
				pLot.setNatureName(joPark.optString("nature.nature")); // 可能为空
				pLot.setType(lotTypeId);

				listPlot.add(pLot);

				// 显示停车场
				showOverlay(pLot, marker.getPosition());

				// 设置marker的extra数据，这里使用了设置信息bundle，也可以设置其他数据
				Bundle bundle = new Bundle();
				bundle.putSerializable("pLot", pLot);
				// The marker click listener reads this bundle back to rebuild the info window.
				marker.setExtraInfo(bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 地图中心移动到第一个停车场，没有停车场时移动到我的定位
		if (move == 1) {
			// With no lots, the map centres on the phone's first fix instead, if there is one.
			if (firstLatLng == null) {
				firstLatLng = mMyLatLng;
			}
			if (firstLatLng == null) {
				return; // 尚未定位，不移动地图
			}
			// 移动地图中心点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(firstLatLng,
					mBaiduMap.getMaxZoomLevel() - 4);
			mBaiduMap.setMapStatus(u);
		}
	}

	/**
	 * Inflates the popup for pLot's type, fills in its name, distance and free-space counts, wires
	 * its buttons and shows it at latlng.
	 */
	public void showOverlay(final ParkingLot pLot, LatLng latlng) {
		int poi_id = pLot.getId();
		String poi_name = pLot.getName();
		double poi_latitude = pLot.getLat();
		double poi_longitude = pLot.getLng();
		int ipsNum = pLot.getIpsNum(); // grab
		int iplNum = pLot.getIplNum(); // set
		int ipsRemainNum = pLot.getIpsRemainNum(); // 可用的下半
		int iplRemainNum = pLot.getIplRemainNum(); // 可用的上半
		int lotTypeId = pLot.getType();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Type 1 uses popup_overlay, while types 2 and 3 share popup_overlay_grab.
		int[] layout_id = { R.layout.popup_overlay, R.layout.popup_overlay_grab, R.layout.popup_overlay_grab };
		View view = inflater.inflate(layout_id[lotTypeId - 1], null);

		// 停车场名称
		TextView tv_poi_name = (TextView) view.findViewById(R.id.name);
		tv_poi_name.setText(pLot.getName());

		// 距离
		TextView tv_distance = (TextView) view.findViewById(R.id.distance);
		// mMyLatLng is set only by the first location fix in onReceiveLocation; until then the
		// distance is -1.
		double dis = DistanceUtil.getDistance(mMyLatLng, new LatLng(poi_latitude, poi_longitude));
		// Under 100 m the distance is shown in whole metres. Otherwise it is rounded to tenths of
		// a km: 1234 m gives round(12.34) = 12, shown as 1.2km.
		if (dis < 100) {
			tv_distance.setText(Math.round(dis) + "m");
		} else {
			tv_distance.setText(Math.round(dis / 100) / 10.0 + "km");
		}

		// Types 2 and 3 have their own cases, and any other type falls to default, which expects
		// the two-button popup_overlay.
		switch (lotTypeId) {
		default: // 共享
			// 可用车位数量
			TextView tv_sum_grab = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_grab.setText(Html.fromHtml("<font color='gray'>(</font><font color='#3ECAF8'>" + ipsRemainNum
					+ "</font><font color='gray'>/" + ipsNum + ")</font>"));

			TextView tv_sum_set = (TextView) view.findViewById(R.id.sum_set);
			tv_sum_set.setText(Html.fromHtml("<font color='gray'>(</font><font color='#3ECAF8'>" + iplRemainNum
					+ "</font><font color='gray'>/" + iplNum + ")</font>"));

			// 点击停车场
			LinearLayout halfup = (LinearLayout) view.findViewById(R.id.halfup);
			// Every button follows the same steps: send the user to LoginActivity if logged out,
			// show a toast if there is no fix yet, else start the next screen with the lot and the
			// user's position and address.
			halfup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MyTicketMapActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (mMyLatLng == null) {
						Toast.makeText(MyTicketMapActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
					} else {
						// The upper half opens SetSpacesActivity.
						intent.setClass(MyTicketMapActivity.this, SetSpacesActivity.class);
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

			// 抢车位
			LinearLayout halfdown = (LinearLayout) view.findViewById(R.id.halfdown);
			halfdown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MyTicketMapActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (mMyLatLng == null) {
						Toast.makeText(MyTicketMapActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
					} else {
						// The lower half opens GrabSpacesActivity with the same bundle.
						intent.setClass(MyTicketMapActivity.this, GrabSpacesActivity.class);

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

		// Grab-only lots show just the ips counts, and their one button opens GrabSpacesActivity.
		case 2: // 抢车位

			TextView tv_sum_grab2 = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_grab2.setText(Html.fromHtml("<font color='gray'>(</font><font color='#3ECAF8'>" + ipsRemainNum
					+ "</font><font color='gray'>/" + ipsNum + ")</font>"));

			LinearLayout tv_grab2 = (LinearLayout) view.findViewById(R.id.ll_grab);

			tv_grab2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MyTicketMapActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (mMyLatLng == null) {
						Toast.makeText(MyTicketMapActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
					} else {
						intent.setClass(MyTicketMapActivity.this, GrabSpacesActivity.class);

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

		// Type 3 reuses the grab layout. It relabels the tab and button, shows the ipl counts in
		// the sum_grab view and opens SetSpacesActivity.
		case 3: // 定车位
			TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
			tv_tab.setText("可定车位");

			// 可用车位数
			TextView tv_sum_set2 = (TextView) view.findViewById(R.id.sum_grab);
			tv_sum_set2.setText(Html.fromHtml("<font color='gray'>(</font><font color='#3ECAF8'>" + iplRemainNum
					+ "</font><font color='gray'>/" + iplNum + ")</font>"));

			// 定车位
			TextView tv_set2 = (TextView) view.findViewById(R.id.btn_grab);
			tv_set2.setText("预定");

			LinearLayout ll_set2 = (LinearLayout) view.findViewById(R.id.ll_grab);
			ll_set2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!application.isLogin()) {
						intent.setClass(MyTicketMapActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (mMyLatLng == null) {
						Toast.makeText(MyTicketMapActivity.this, "未获取到当前坐标，请刷新再试", Toast.LENGTH_SHORT).show();
					} else {
						intent.setClass(MyTicketMapActivity.this, SetSpacesActivity.class);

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
		}

		// 创建InfoWindow
		InfoWindow infoWindow = new InfoWindow(view, latlng, -47);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(infoWindow);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止定位
		mLocClient.stop();
		// Cleared so the static field no longer holds the destroyed screen.
		_instance = null;
	}
}
