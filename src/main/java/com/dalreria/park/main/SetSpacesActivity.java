/*
 * Books a lane space at the parking lot passed in pLot. On creation it shows the lot's name,
 * price, distance from the passed coordinates and remaining spaces. Each onResume reloads the
 * user's cars as radio buttons, with the first one checked. Submit sends the user off to add a car
 * when none is checked, or else sends a type 1 update on ParkingLot. On success the booking is
 * stored on the application and the main screen is brought back.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定车位：显示停车场与可定车位数，选择车辆后预定一个车道车位
 *
 */
public class SetSpacesActivity extends BaseActivity {
	private ParkingLot pLot;
	private RadioGroup rg_car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_spaces);
		// pLot must be present; missing my_latitude or my_longitude extras read as 0.
		pLot = (ParkingLot) getIntent().getSerializableExtra("pLot");
		Bundle bundle = getIntent().getExtras();
		// The distance label shows whole metres under 100 m, e.g. 87.4 gives 87m. Above that,
		// metres are rounded to hundreds and shown as km with one decimal, e.g. 1260 gives
		// round(12.6)=13, so 1.3km. The spaces label shows the remaining count highlighted and the
		// total in gray.
		double dis = DistanceUtil.getDistance(new LatLng(bundle.getDouble("my_latitude"), bundle.getDouble("my_longitude")),
				new LatLng(pLot.getLat(), pLot.getLng()));
		((TextView) findViewById(R.id.name)).setText(pLot.getName());
		((TextView) findViewById(R.id.price)).setText(pLot.getPrice() + "元/小时");
		((TextView) findViewById(R.id.distance)).setText(dis < 100 ? Math.round(dis) + "m" : Math.round(dis / 100) / 10.0 + "km");
		((TextView) findViewById(R.id.sum)).setText(Html.fromHtml("<font color='gray'>可定车位(</font><font color='#3ECAF8'>" + pLot.getIplRemainNum()
				+ "</font><font color='gray'>/" + pLot.getIplNum() + ")</font>"));
		rg_car = (RadioGroup) findViewById(R.id.ll_item2);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked the id is -1, for which findViewById returns null; that is
				// how an empty car list is detected.
				RadioButton rb = (RadioButton) findViewById(rg_car.getCheckedRadioButtonId());
				if (rb == null) {
					Toast.makeText(SetSpacesActivity.this, "请先绑定车牌", Toast.LENGTH_SHORT).show();
					// When the user comes back from adding a car, onResume reloads the list, so
					// the new car appears without restarting this screen.
					startActivity(new Intent(SetSpacesActivity.this, MyCarSubmitActivity.class));
				} else
					setSpace(rb.getText().toString());
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyCars();
	}

	/** 加载当前用户的车辆 */
	public void getMyCars() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opt", "load");
		map.put("hdr", "MyCar");
		map.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(0, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						// Old buttons are removed first, so repeated onResume calls do not
						// duplicate cars.
						rg_car.removeAllViews();
						for (int i = 0; i < data.length(); i++) {
							RadioButton rb = new RadioButton(SetSpacesActivity.this);
							// generateViewId gives each button a unique id, which RadioGroup.check
							// needs.
							rb.setId(View.generateViewId());
							rb.setText(data.getJSONObject(i).optString("carNumber"));
							rg_car.addView(rb);
							// The first car is preselected, so submit uses it unless the user
							// picks another.
							if (i == 0)
								rg_car.check(rb.getId());
						}
					} else {
						Toast.makeText(SetSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SetSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 类型 1：预定车道车位，成功后保存预定信息并回到主界面 */
	public void setSpace(String carNumber) {
		// One record holding the lot id, user id, type 1 and the chosen plate, sent as the data of
		// an update on ParkingLot.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("lotId", pLot.getId());
		map.put("userId", application.getLoginUser().getId());
		map.put("type", 1);
		map.put("carNumber", carNumber);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setData(data);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "ParkingLot");
		httpMap.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(1, httpMap, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						// Park status 2 and pLot type 2 are set together with the space id,
						// gateway, lock code (from iplCode) and plate from the reply. The updated
						// pLot is then stored on the application.
						application.setParkStatus(2);
						pLot.setSpaceId(joPark.getInt("id"));
						pLot.setType(2);
						pLot.setGateway(joPark.optString("gateway"));
						pLot.setIpCode(joPark.optString("iplCode"));
						pLot.setCarNumber(joPark.optString("carNumber"));
						application.setParkingLot(pLot);
						application.setSpaceId(joPark.optString("codeText"));
						application.setDestineTime(joPark.optString("destineTime"));
						// CLEAR_TOP brings an existing MainActivity forward and closes the screens
						// above it, including this one.
						startActivity(new Intent(SetSpacesActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						Toast.makeText(SetSpacesActivity.this, "预定成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SetSpacesActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SetSpacesActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
