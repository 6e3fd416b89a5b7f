/*
 * Shows one parking lot on a Baidu map, plans a driving route to it from the user's position, and
 * lets the user reserve a space there. initButton reads the lot and the start point from the
 * launching intent and creates the route search, so onCreate runs it before initMap and the first
 * route search. Location fixes replace mMyLatLng about once a second. Route replies arrive in
 * onGetDrivingRouteResult, which fills route and routeOverlay; nodeClick and changeRouteIcon then
 * use them. Reservation is a chain of server calls: wantGrab lists spaces and the cars that
 * getMyCars loaded in onResume, and confirmGrab books the chosen pair and stores the returned gate
 * data in ipCode, gateway and application state.
 */
package com.dalreria.park.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.utils.Gps;
import com.dalreria.park.utils.PositionUtil;
import com.dalreria.park.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route-plan replies come back to this activity, because initButton registers it as the listener
 * of mSearch.
 */
public class GrabSpacesActivity extends BaseActivity 
                                implements OnGetRoutePlanResultListener{
	/**
     * 导航起终点Bundle key
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Set to null in onDestroy, so that location fixes arriving later are dropped by
     * MyLocationListenner.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * 定位相关
     */
    LocationClient mLocClient;
    /**
     * Created with the activity and registered with mLocClient in initMap.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    
    boolean isFirstLoc = true; // 是否首次定位
    
    /**
     * First holds the intent's coordinates, then each location fix. Route search, navigation and
     * wantGrab all read it.
     */
    private LatLng mMyLatLng;
    /**
     * The parking lot's coordinates. Set once in initButton and used as the route end, the initial
     * map centre and the navigation target.
     */
    private LatLng mEnLatLng;
    /**
     * Read from the intent extra "pLot". confirmGrab updates it with the booked space and hands it
     * to application.
     */
    private ParkingLot pLot;
    
    private Button btn_grab;
    private Button btn_park;
    
    private double my_latitude;
    private double my_longitude;
    /**
     * Used as the name of the navigation start node.
     */
    private String my_address;
    private double en_latitude;
    private double en_longitude;
    private String en_name;
    private int lotId;
    
    BNRoutePlanNode sNode = null;
    BNRoutePlanNode eNode = null;

    /**
     * 车位锁编码，开关闸时使用
     */
    String ipCode = "128";

    /**
     * Created in initButton, so it exists before SearchButtonProcess runs. Destroyed in onDestroy.
     */
    RoutePlanSearch mSearch = null;    // 搜索模块
    Button mBtnPre = null;//上一个节点
    Button mBtnNext = null;//下一个节点
    /**
     * -1 means no step chosen yet. It is reset to -1 each time a new route is drawn.
     */
    int nodeIndex = -1;//节点索引,供浏览节点时使用
    /**
     * First route line of the latest successful driving search. It stays null until a reply
     * arrives, and nodeClick ignores taps until then.
     */
    RouteLine<?> route = null;
    /**
     * The overlay currently drawn. changeRouteIcon redraws it, and it stays null until the first
     * successful route.
     */
    OverlayManager routeOverlay = null;
    /**
     * Read by MyDrivingRouteOverlay each time the overlay is added to the map.
     */
    boolean useDefaultIcon = false;
    private TextView popupText = null;//泡泡view
    private String mSDCardPath = null;
    /**
     * The order matters. initButton sets mEnLatLng, the buttons and mSearch; initMap then centres
     * on mEnLatLng and creates mBaiduMap; SearchButtonProcess needs all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, otherwise Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.grab_spaces);
        initButton();
        initMap();
        SearchButtonProcess(null);
      //初始化导航相关
        if (initDirs()) {
            initNavi();
        }
    }
	// 发起路线规划搜索
    public void SearchButtonProcess(View v) {
    	//重置浏览节点的路线数据
        route = null;
        // The step buttons stay hidden until a successful route reply shows them again.
        mBtnPre.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);
        mBaiduMap.clear();
        // 设置起终点信息
        PlanNode stNode = PlanNode.withLocation(mMyLatLng);
        PlanNode enNode = PlanNode.withLocation(mEnLatLng);
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }
    /**
     * 节点浏览
     * 
     * @param v
     */
    public void nodeClick(View v) {
        LatLng nodeLocation = null;
        String nodeTitle = null;
        Object step = null;
        if (route == null ||
                route.getAllStep() == null) {
            return;
        }
        //尚未选中节点时不能后退
        if (nodeIndex == -1 && v.getId() == R.id.pre) {
            return;
        }
        // 设置节点索引
        if (v.getId() == R.id.next) {
            if (nodeIndex < route.getAllStep().size() - 1) {
                nodeIndex++;
            } else {
                return;
            }
        } else if (v.getId() == R.id.pre) {
            if (nodeIndex > 0) {
                nodeIndex--;
            } else {
                return;
            }
        }
        // 获取节结果信息
        step = route.getAllStep().get(nodeIndex);
        // Handles the three step kinds. Any other kind leaves nodeLocation null, so the check
        // below returns without moving the map.
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
        }
        if (nodeLocation == null || nodeTitle == null) {
            return;
        }
        // 移动节点至中心
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
        // show popup
        popupText = new TextView(this);
        popupText.setBackgroundResource(R.drawable.activity_bg);
        popupText.setTextColor(Color.BLACK);
        popupText.setText(nodeTitle);
        mBaiduMap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
    }
    /**
     * 切换路线图标，刷新地图使之生效
     */
    public void changeRouteIcon(View v) {
        if (routeOverlay == null) {
            return;
        }
        if (useDefaultIcon) {
            ((Button) v).setText("自定义起终点图标");
            Toast.makeText(this, "将使用系统起终点图标", Toast.LENGTH_SHORT).show();

        } else {
            ((Button) v).setText("系统起终点图标");
            Toast.makeText(this, "将使用自定义起终点图标", Toast.LENGTH_SHORT).show();

        }
        useDefaultIcon = !useDefaultIcon;
        routeOverlay.removeFromMap();
        routeOverlay.addToMap();
    }
	/**
	 * The toast appears for every failed or empty reply, including the ambiguous-address case.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(GrabSpacesActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        // No result, or an ambiguous start or end point, stops here, after the toast, without
        // drawing anything.
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        // Error codes other than NO_ERROR and AMBIGUOUS_ROURE_ADDR get past the early return but
        // draw nothing here.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            mBtnPre.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            // Only the first of the returned route lines is kept and drawn.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // The overlay becomes the marker click listener, so taps on route markers go to it.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Fits the camera to the whole route, replacing the initial zoom that initMap set.
            overlay.zoomToSpan();
        }
	}
	/**
	 * No walking or transit search is started in this class, so these callbacks have nothing to
	 * handle.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
	}
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The direction is fixed at 100, not read from the location.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Later navigation, distance checks and wantGrab use this fix. The drawn route is not
            // planned again.
            mMyLatLng=new LatLng(location.getLatitude(), location.getLongitude());
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * Runs after onCreate and every time the activity returns to the foreground, so the car list
     * is loaded again, for example after a car was added in MyCarSubmitActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMyCars();
        // windowIsOn is set by the dialog's bind entry. Clearing it before calling wantGrab means
        // the dialog is rebuilt only once per return. The wantGrab and getMyCars requests are
        // independent, so the dialog uses whatever carItems holds when wantGrab's reply arrives.
        if(windowIsOn){
        	windowIsOn=false;
            wantGrab();
        }
    }
    @Override
    protected void onDestroy() {
        // Location and search are stopped before the map view is destroyed. Nulling mMapView makes
        // late location callbacks return early.
        super.onDestroy();
        // 退出时销毁定位、路线搜索和地图
        mLocClient.stop();
        mSearch.destroy();
        mMapView.onDestroy();
        mMapView = null;
    }
    /**
     * Reads the start point and the ParkingLot from the intent, fills the lot's labels, and
     * creates the step buttons, the route search and all click handlers. It must run before
     * initMap and SearchButtonProcess.
     */
    public void initButton(){
    	Bundle bundle = this.getIntent().getExtras();
    	pLot=(ParkingLot) this.getIntent().getSerializableExtra("pLot");
        my_latitude = bundle.getDouble("my_latitude");
        my_longitude = bundle.getDouble("my_longitude");
        my_address=bundle.getString("my_address");
        en_latitude=pLot.getLat();
        en_longitude=pLot.getLng();
        en_name=pLot.getName();
        lotId=pLot.getId();
    	mMyLatLng=new LatLng(my_latitude, my_longitude);
    	mEnLatLng=new LatLng(en_latitude, en_longitude);
    	TextView tv_name=(TextView) findViewById(R.id.name);
    	tv_name.setText(en_name);
    	TextView tv_sort=(TextView) findViewById(R.id.sort);
    	tv_sort.setText(pLot.getNatureName());
    	TextView tv_price=(TextView) findViewById(R.id.price);
    	tv_price.setText(pLot.getPrice()+"元/小时");
    	TextView tv_sum=(TextView) findViewById(R.id.sum);
    	// Remaining spaces are drawn in a highlight colour and the total in gray, for example
    	// "(3/20)".
    	tv_sum.setText(Html.fromHtml("<font color='gray'>可抢车位(</font><font color='#3ECAF8'>"+pLot.getIpsRemainNum()+"</font><font color='gray'>/"+pLot.getIpsNum()+")</font>"));
    	double dis=DistanceUtil.getDistance(mMyLatLng, mEnLatLng);
    	TextView tv_distance=(TextView) findViewById(R.id.distance);
    	// Under 100 m the distance is shown in whole metres, otherwise in km with one decimal.
    	// Example: 85.4 gives "85m". 1234 gives round(12.34)=12, which gives "1.2km". 150 gives
    	// round(1.5)=2, which gives "0.2km". 99.6 is below the limit and gives "100m".
    	if(dis<100){
    		tv_distance.setText(Math.round(dis)+"m");
    	}else{
    		tv_distance.setText(Math.round(dis/100)/10.0+"km");
    	}
    	mBtnPre = (Button) findViewById(R.id.pre);
        mBtnNext = (Button) findViewById(R.id.next);
        // Hidden until a route reply arrives.
        mBtnPre.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
    	ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
    	iv_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
    	});
    	ImageView iv_openGate=(ImageView) findViewById(R.id.openGate);
		iv_openGate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showPopwindowOpenGate();
			}
    	});
    	ImageView iv_unLock=(ImageView) findViewById(R.id.unLock);
		iv_unLock.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showPopwindow();
			}
    	});
		
		btn_park=(Button) findViewById(R.id.btn_park);
		btn_park.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Asks the server for free spaces. The reply may open the selection dialog.
				wantGrab();
			}
    	});
		btn_grab=(Button) findViewById(R.id.btn_grab);
		btn_grab.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// One tap can do both things: start turn-by-turn navigation when the navigation
				// SDK is ready, and send the type-2 request unless the park status is 3 or 4.
				if(BaiduNaviManager.isNaviInited())
					routeplanToNavi(Utils.NAVI_COORDINATE_TYPE);
				if(application.getParkStatus()!=4&&application.getParkStatus()!=3){
					gotoGrab();
				}
			}
    	});
    }
    
    /**
     * Refuses to navigate when the points are less than 50 m apart. Otherwise it passes both
     * points through PositionUtil.bd09_To_Gcj02 and builds start and end nodes in that order. It
     * then asks the navigation manager to plan a route, and the listener opens the guide screen
     * when planning finishes.
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
    	LatLng enLatLng=new LatLng(mEnLatLng.latitude,mEnLatLng.longitude);
    	double distance=DistanceUtil.getDistance(mMyLatLng, enLatLng);
    	if(distance<50){
    		Toast.makeText(GrabSpacesActivity.this, "距离过近无法导航", Toast.LENGTH_SHORT).show();
    	}else{
    		Gps mfrom=PositionUtil.bd09_To_Gcj02(mMyLatLng.latitude, mMyLatLng.longitude);
    		Gps mto=PositionUtil.bd09_To_Gcj02(mEnLatLng.latitude, mEnLatLng.longitude);
    		BNRoutePlanNode sNode = new BNRoutePlanNode(mfrom.getWgLon(), mfrom.getWgLat(), my_address, null, coType);
    		BNRoutePlanNode eNode = new BNRoutePlanNode(mto.getWgLon(), mto.getWgLat(), en_name, null, coType);

    		if (sNode != null && eNode != null) {
    			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
    			list.add(sNode);
    			list.add(eNode);
    			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
    					new GrabSpacesActivity.DemoRoutePlanListener(sNode));
    		}
    	}
    }
    /**
     * 算路完成后跳转到导航页面
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(GrabSpacesActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
        }
    }
    /**
     * Sets up the map view, centres it on the parking lot and starts location updates into
     * myListener. mEnLatLng must already be set, so initButton runs first.
     */
    public void initMap(){
    	mMapView = (MapView) findViewById(R.id.bmapView);
    	mMapView.removeViewAt(3);
    	// Hides the map's remaining ImageView and ZoomControls children.
    	for (int i = 0; i < mMapView.getChildCount(); i++) {
    	    View child = mMapView.getChildAt(i);
    	    if (child instanceof ImageView||child instanceof ZoomControls) {
    	        child.setVisibility(View.GONE);
    	    }
    	}
    	mBaiduMap = mMapView.getMap();
    	mBaiduMap.setMyLocationEnabled(false);
    	float f=mBaiduMap.getMaxZoomLevel();
    	// Zooms four levels below the map's maximum. For example, a maximum of 21 gives level 17.
    	MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(mEnLatLng, f-4);
    	mBaiduMap.setMapStatus(u);
    	mLocClient = new LocationClient(this);
        // 注册定位监听
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll fixes share the coordinate system of the map's LatLng values, so mMyLatLng can be
        // compared with mEnLatLng directly.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000); // 设置定时定位的时间间隔。单位ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    private static final String APP_FOLDER_NAME = "Park";
    
    /**
     * Opens the space-lock dialog. The four items choose the code in ipCode, and the buttons send
     * it with gateway to openGate or closeGate. gateway stays null until confirmGrab stores the
     * server's value.
     */
    private void showPopwindow(){
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.popwindow_choose_space, null);
        // Full-screen and focusable, with a translucent dark background drawable, so the whole
        // screen is dimmed behind the dialog content.
        final PopupWindow window=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation((View) findViewById(R.id.all), Gravity.CENTER, 0, 0);
        final LinearLayout item1=(LinearLayout) view.findViewById(R.id.item1);
        final LinearLayout item2=(LinearLayout) view.findViewById(R.id.item2);
        final LinearLayout item3=(LinearLayout) view.findViewById(R.id.item3);
        final LinearLayout item4=(LinearLayout) view.findViewById(R.id.item4);
        // Each item sets its code and highlights itself while clearing the other three, so exactly
        // one shows as chosen. The chosen code stays in ipCode after the dialog closes.
        item1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ipCode="128";
				item1.setBackgroundResource(R.drawable.bg_editview_green);
				item2.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item3.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item4.setBackgroundResource(R.drawable.bg_btn_nocolor);
			}
        });
        item2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ipCode="129";
				item2.setBackgroundResource(R.drawable.bg_editview_green);
				item1.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item3.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item4.setBackgroundResource(R.drawable.bg_btn_nocolor);
			}
        });
        item3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ipCode="130";
				item3.setBackgroundResource(R.drawable.bg_editview_green);
				item1.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item2.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item4.setBackgroundResource(R.drawable.bg_btn_nocolor);
			}
        });
        item4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ipCode="131";
				item4.setBackgroundResource(R.drawable.bg_editview_green);
				item1.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item2.setBackgroundResource(R.drawable.bg_btn_nocolor);
				item3.setBackgroundResource(R.drawable.bg_btn_nocolor);
			}
        });
        ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
        });
        final Button confirm=(Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener(){
		    @Override
			public void onClick(View arg0) {
		    	// The button is disabled for 5000 ms after each tap, which blocks repeated
		    	// commands in that time. The Handler runs the re-enable on the main thread.
		    	confirm.setEnabled(false);
				openGate(gateway,ipCode);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						confirm.setEnabled(true);
					}
				}, 5000);
			}
        });
        final Button close=(Button) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				close.setEnabled(false);
				closeGate(gateway,ipCode);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						close.setEnabled(true);
					}
				}, 5000);
			}
        });
        // The dismiss listener only logs.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {  
               
            @Override  
            public void onDismiss() {  
                System.out.println("popWindow消失");  
            }  
        });
    }
    /**
     * Opens the gate dialog. It has only a close icon and a confirm icon that calls openGate with
     * the current gateway and ipCode.
     */
    private void showPopwindowOpenGate(){
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.popwindow_unlock, null);
        final PopupWindow window=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation((View) findViewById(R.id.all), Gravity.CENTER, 0, 0);
        ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
        });
        ImageView confirm=(ImageView) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener(){
		    @Override
			public void onClick(View arg0) {
				// Unlike the lock dialog, this button is not disabled after a tap, and it sends
				// whatever code ipCode holds at that moment.
				openGate(gateway,ipCode);
			}
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {  
               
            @Override  
            public void onDismiss() {  
                System.out.println("popWindow消失");  
            }  
        });
    }
    /**
     * Only the superclass state is saved and restored. After recreation the fields are rebuilt
     * from the intent by onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
	/**
	 * Sends a type-2 update for this lot and user. Like the other requests, it wraps one map in
	 * MyJson's data, serialises it with Gson as "_json", and posts with opt "update" and hdr
	 * "ParkingLot". A successful reply changes nothing here. A failed one shows the server's
	 * "exception" text, and malformed JSON is only printed.
	 */
	public void gotoGrab(){
		HashMap<String, Integer> map=new HashMap<String, Integer>();
		map.put("lotId", lotId);
		map.put("userId", application.getLoginUser().getId());
		map.put("type", 2);
		ArrayList<Object> data=new ArrayList<Object>();
		data.add(map);
		MyJson mj=new MyJson();
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo=new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						
					}else{
						Toast.makeText(GrabSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
				Toast.makeText(GrabSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	/**
	 * Set when the user leaves the dialog to bind a car. onResume reopens the dialog and clears
	 * it.
	 */
	private boolean windowIsOn=false;
	/**
	 * Sends a type-3 update with the user's current coordinates. The reply's data lists free
	 * spaces, each with "id" and "codeText". An empty list gives a toast. Otherwise a dialog lists
	 * the spaces and the loaded cars, and its button3 calls confirmGrab with the chosen spacesId
	 * and carNumber.
	 */
	public void wantGrab(){
		HashMap<String, Number> map=new HashMap<String, Number>();
		map.put("lotId", lotId);
		map.put("userId", application.getLoginUser().getId());
		map.put("type", 3);
		map.put("lng", mMyLatLng.longitude);
		map.put("lat", mMyLatLng.latitude);
		ArrayList<Object> data=new ArrayList<Object>();
		data.add(map);
		MyJson mj=new MyJson();
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo=new JSONObject(responseInfo.result);
					String suc=jo.getString("success");
					if(suc.equals("true")){
						JSONArray data=jo.getJSONArray("data");
						LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// The layout is inflated before the empty check but only shown when there
						// is at least one space.
						View view=inflater.inflate(R.layout.popwindow_set_unlock, null);
						LinearLayout ll_item=(LinearLayout) view.findViewById(R.id.ll_item);
						LinearLayout ll_item2=(LinearLayout) view.findViewById(R.id.ll_item2);
						LinearLayout layout=(LinearLayout) view.findViewById(R.id.item1);
						if(data.length()!=0){
							final PopupWindow window=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				            window.setFocusable(true);
				            ColorDrawable dw = new ColorDrawable(0xb0000000);
				            window.setBackgroundDrawable(dw);
				            window.showAtLocation((View) findViewById(R.id.all), Gravity.CENTER, 0, 0);
				            ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
				            iv_close.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									window.dismiss();
								}
				            });
				            Button button3=(Button) view.findViewById(R.id.button3);
				            button3.setVisibility(View.VISIBLE);
				            button3.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									confirmGrab();
									window.dismiss();
								}
				            });
				            Button confirm=(Button) view.findViewById(R.id.confirm);
				    		// This layout is shared with the lock dialog, so its gate buttons are
				    		// hidden and button3 is shown instead.
				    		confirm.setVisibility(View.GONE);
				    		Button close=(Button) view.findViewById(R.id.close);
				    		close.setVisibility(View.GONE);
				    		// The array is captured by every item's listener so a tap can clear
				    		// all highlights before marking its own row.
				    		final LinearLayout[] items=new LinearLayout[data.length()];
							for(int i=0;i<data.length();i++){
						    	JSONObject joPark=data.getJSONObject(i);
						    	String codeText=joPark.getString("codeText");
						    	final int sId=joPark.getInt("id");
						    	items[i]=new LinearLayout(GrabSpacesActivity.this);
						    	items[i].setGravity(Gravity.CENTER_VERTICAL);
						    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
								        LayoutParams.WRAP_CONTENT );
								layoutParams.setMargins(10, 10, 10, 10);
						    	items[i].setLayoutParams(layoutParams);
						    	// The first space is preselected, so confirming without a tap
						    	// books it. Example: ids 7, 9 and 12 start with spacesId 7;
						    	// tapping the third row sets 12 and turns only that row green.
						    	if(i==0){
						    		spacesId=sId;
						    		items[i].setBackgroundResource(R.drawable.bg_editview_green);
						    	}else{
						    		items[i].setBackgroundResource(R.drawable.bg_btn_nocolor);
						    	}
						    	ImageView iv=new ImageView(GrabSpacesActivity.this);
						    	iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_k_yellow));
						    	items[i].addView(iv);
						    	TextView tv=new TextView(GrabSpacesActivity.this);
						    	tv.setTextSize(15);
						    	tv.setPadding(10, 0, 0, 0);
						    	tv.setText("车位号："+joPark.getString("codeText"));
						    	items[i].addView(tv);
						    	ll_item.addView(items[i]);
						    	// A final copy of i is needed for the anonymous listener to
						    	// capture it.
						    	final int idx=i;
						    	items[i].setOnClickListener(new OnClickListener(){
						    		@Override
						    		public void onClick(View v) {
						    			spacesId=sId;
						    			for(int j=0;j<items.length;j++){
						    				items[j].setBackgroundResource(R.drawable.bg_btn_nocolor);
						    			}
						    			items[idx].setBackgroundResource(R.drawable.bg_editview_green);
						    		}
					        	});
					        }
							// carItems holds the reply of getMyCars, and stays empty until that
							// reply arrives. An empty array shows the bind entry instead of a car
							// list.
							final LinearLayout[] items2=new LinearLayout[carItems.length];
							// This if has no braces: it covers only the for loop, and the else
							// below pairs with it.
							if(carItems.length!=0)
					    		for(int i=0;i<carItems.length;i++){
							    	items2[i]=new LinearLayout(GrabSpacesActivity.this);
							    	items2[i].setGravity(Gravity.CENTER_VERTICAL);
							    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
									        LayoutParams.WRAP_CONTENT );
									layoutParams.setMargins(10, 10, 10, 10);
									items2[i].setLayoutParams(layoutParams);
							    	if(i==0){
							    		// The first car is preselected, just like the first space.
							    		carNumber=carItems[i];
							    		items2[i].setBackgroundResource(R.drawable.bg_editview_green);
							    	}else{
							    		items2[i].setBackgroundResource(R.drawable.bg_btn_nocolor);
							    	}
							    	ImageView iv=new ImageView(GrabSpacesActivity.this);
							    	iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_k_yellow));
							    	items2[i].addView(iv);
							    	
							    	TextView tv=new TextView(GrabSpacesActivity.this);
							    	tv.setTextSize(15);
							    	tv.setPadding(10, 0, 0, 0);
							    	tv.setText("车牌号："+carItems[i]);
							    	items2[i].addView(tv);
							    	ll_item2.addView(items2[i]);
							    	final String carNo=carItems[i];
							    	final int idx=i;
							    	items2[i].setOnClickListener(new OnClickListener(){
							    		@Override
							    		public void onClick(View v) {
							    			carNumber=carNo;
							    			for(int j=0;j<items2.length;j++){
							    				items2[j].setBackgroundResource(R.drawable.bg_btn_nocolor);
							    			}
							    			items2[idx].setBackgroundResource(R.drawable.bg_editview_green);
							    		}
						        	});
						        }
							else{
								// With no car bound, button3 is made invisible, so confirmGrab
								// cannot be reached. The row offers a bind link instead.
								button3.setVisibility(View.INVISIBLE);
								LinearLayout items2_bind=new LinearLayout(GrabSpacesActivity.this);
						    	items2_bind.setGravity(Gravity.CENTER_VERTICAL);
						    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
								        LayoutParams.WRAP_CONTENT );
								layoutParams.setMargins(10, 10, 10, 10);
								items2_bind.setLayoutParams(layoutParams);
								items2_bind.setBackgroundResource(R.drawable.bg_btn_nocolor);

						    	ImageView iv=new ImageView(GrabSpacesActivity.this);
						    	iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_k_yellow));
						    	items2_bind.addView(iv);
						    	
						    	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
								        LayoutParams.WRAP_CONTENT , 1);
						    	lp.setMargins(10, 10, 10, 10);
						    	TextView tv=new TextView(GrabSpacesActivity.this);
						    	tv.setTextSize(15);
						    	tv.setPadding(10, 0, 0, 0);
						    	tv.setText("车牌号：请绑定车牌");
						    	items2_bind.addView(tv,lp);
						    	
						    	TextView tv_bind=new TextView(GrabSpacesActivity.this);
						    	tv_bind.setTextSize(15);
						    	tv_bind.setPadding(10, 0, 0, 0);
						    	tv_bind.setText("绑定");
						    	tv_bind.setPadding(0, 2, 2, 2);
						    	tv_bind.setTextColor(getResources().getColor(R.color.item_click_top));
						    	items2_bind.addView(tv_bind);
						    	ll_item2.addView(items2_bind);
						    	// Opens MyCarSubmitActivity and marks windowIsOn, so that onResume
						    	// reloads the cars and calls wantGrab again to rebuild this
						    	// dialog.
						    	tv_bind.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										Intent intent=new Intent();
						                intent.setClass(GrabSpacesActivity.this, MyCarSubmitActivity.class);
						                startActivity(intent);
						                windowIsOn=true;
						                window.dismiss();
									}
					            });
							}
						}else
							Toast.makeText(GrabSpacesActivity.this, "请先停放车辆", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GrabSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
				Toast.makeText(GrabSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	/**
	 * Plate numbers from the latest getMyCars reply. It starts as an empty array and is never
	 * null.
	 */
	private String[] carItems=new String[0];
	/**
	 * The space and car chosen in the wantGrab dialog. They keep 0 and "" until the dialog sets
	 * them.
	 */
	int spacesId=0;
	private String carNumber="";
	/**
	 * Sends a type-4 update booking spacesId for carNumber. On success it reads the first data
	 * entry and stores its gate values in ipCode and gateway, so the lock and gate dialogs use
	 * them from then on. It also sets park status 2, writes the booking into pLot and application,
	 * updates the labels, and goes back to MainActivity.
	 */
	public void confirmGrab(){
		HashMap<Object, Object> map=new HashMap<Object, Object>();
		map.put("lotId", lotId);
		map.put("userId", application.getLoginUser().getId());
		map.put("type", 4);
		map.put("spacesId", spacesId);
		map.put("carNumber", carNumber);
		ArrayList<Object> data=new ArrayList<Object>();
		data.add(map);
		MyJson mj=new MyJson();
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(1, httpMap, new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo=new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						JSONArray data=jo.getJSONArray("data");
						// An empty data array makes getJSONObject(0) throw JSONException, which is
						// only printed.
						JSONObject joPark=data.getJSONObject(0);
						String code=joPark.optString("code");
						String destineTime=joPark.optString("destineTime");
						String codeText=joPark.optString("codeText");
						// optString returns "" for a missing key, so these fields become empty
						// rather than null.
						ipCode=joPark.optString("ipsCode");
						gateway=joPark.optString("gateway");
						application.setParkStatus(2);
						pLot.setSpaceId(joPark.getInt("id"));
		        		pLot.setType(1);
		        		pLot.setGateway(gateway);
		        		pLot.setIpCode(ipCode);
		        		pLot.setCarNumber(joPark.optString("carNumber"));
		        		application.setParkingLot(pLot);
						application.setSpaceId(codeText);
						application.setDestineTime(destineTime);
						
						TextView tv_time=(TextView) findViewById(R.id.time);
						tv_time.setText(destineTime);
						TextView tv_lotNumber=(TextView) findViewById(R.id.lotnumber);
						tv_lotNumber.setText(codeText);
						LinearLayout ll_space=(LinearLayout) findViewById(R.id.ll_space);
						ll_space.setVisibility(View.VISIBLE);
						btn_park.setVisibility(View.GONE);
						btn_grab.setText("导航");
						Intent intent = new Intent(GrabSpacesActivity.this, MainActivity.class);
						// With CLEAR_TOP, a MainActivity already in the task is brought forward
						// and the activities above it, this one included, are finished.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Toast.makeText(GrabSpacesActivity.this, "停车成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GrabSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
				Toast.makeText(GrabSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
    /**
     * Loads the user's cars with a filter of userId = current user's id (opt "load", hdr "MyCar").
     * A successful reply replaces carItems with each row's "carNumber", and a missing number
     * becomes "". A failure or error reply leaves the previous array in place.
     */
    public void getMyCars(){
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(""+application.getLoginUser().getId());
		filterList.add(filter);
		MyJson mj=new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opt", "load");
		map.put("hdr", "MyCar");
		map.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, map, new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo=new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						JSONArray data=jo.getJSONArray("data");
						carItems=new String[data.length()];
						for(int i=0;i<data.length();i++){
					    	JSONObject joPark=data.getJSONObject(i);
					    carItems[i]=joPark.optString("carNumber");
			        }
					}else{
						Toast.makeText(GrabSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
				Toast.makeText(GrabSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
    /**
     * Assigned only in confirmGrab, from the server reply, and passed to openGate and closeGate.
     */
    private String gateway;
	/**
	 * Supplies the drawable start and end markers when useDefaultIcon is true. Otherwise it
	 * returns null and leaves the choice of marker to DrivingRouteOverlay.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay{

            public MyDrivingRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }
            @Override
            public BitmapDescriptor getStartMarker() {
                if (useDefaultIcon) {
                    return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                }
                return null;
            }
            @Override
            public BitmapDescriptor getTerminalMarker() {
                if (useDefaultIcon) {
                    return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                }
                return null;
            }
    }
}
