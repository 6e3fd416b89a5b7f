/*
 * Lists settled orders, shown as income, for one or several of the user's parking spaces, loaded
 * from the server's Orders handler. initButton reads parkSum and spaceId from the extras and wires
 * up pull-to-refresh. onCreate then runs getMyParkIncome once, and each pull runs it again. Every
 * row in the response becomes a ParkIncome appended to items, which is then given to the adapter
 * and the list.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.ParkIncomeAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.ParkIncome;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */
public class MyParkIncomeActivity extends BaseActivity {

	/** 收益列表 **/
	private ListView listIncidents = null;
	private ParkIncomeAdapter adapter;
	private List<ParkIncome> items = new ArrayList<ParkIncome>();
	RefreshableView refreshableView;
	/**
	 * Sent unchanged as the value of the spacesId filter, whether it holds one id or several.
	 */
	private String spaceId = "";
	/**
	 * parkSum picks the filter operator: exactly 1 gives an equality filter, and any other value,
	 * including a missing extra read as 0, gives an "in" filter.
	 */
	private int parkSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_income_list);
		// initButton must run first, because the query reads parkSum and spaceId, which it sets.
		initButton();
		getMyParkIncome();
	}

	public void initButton() {

		Bundle bundle = this.getIntent().getExtras();
		parkSum = bundle.getInt("parkSum");  //判断单个或多个
		spaceId = bundle.getString("spaceId");

		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setDivider(null);
		adapter = new ParkIncomeAdapter(this);

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				getMyParkIncome();
				// finishRefreshing is called right after getMyParkIncome returns, without waiting
				// for the response callback.
				refreshableView.finishRefreshing();
			}
		}, 0);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/** 查询收益 */
	public void getMyParkIncome() {

		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		// The request carries the logged-in user's id and the saved password.
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));

		FilterInfo filter = new FilterInfo();
		filter.setField("spacesId");
		// For example, parkSum 1 with spaceId "7" sends spacesId = 7, while parkSum 3 sends
		// spacesId in spaceId.
		if (parkSum == 1) {
			filter.setLogic("=");
		} else {
			filter.setLogic("in");
		}
		filter.setValue(spaceId);
		filterList.add(filter);
		// Only orders whose settleSum is above 0 are requested, so unsettled orders never appear
		// in the list.
		FilterInfo filter_settleSum = new FilterInfo();
		filter_settleSum.setField("settleSum");
		filter_settleSum.setLogic(">");
		filter_settleSum.setValue("0");
		filterList.add(filter_settleSum);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","load");
		httpMap.put("hdr","Orders");
		httpMap.put("_json",json);

		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// Any "success" value other than "true" shows the server's exception
							// text; a missing key is caught below as a JSONException.
							if(jo.getString("success").equals("true")){
								JSONArray data = jo.getJSONArray("data");
								adapter.removeItems();
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark = data.getJSONObject(i);
									ParkIncome parkIncome = new ParkIncome();
									// "id" is required, and a row without it ends the parse.
									parkIncome.setId(joPark.getInt("id"));
									// Keys such as "lotId.name" are looked up as literal key names
									// in each row. optString gives "" when a key is absent, so the
									// field shows blank.
									parkIncome.setLotName(joPark.optString("lotId.name"));
									parkIncome.setSpacesCodeText(joPark.optString("spacesId.codeText"));
									parkIncome.setOrderNumber(joPark.optString("orderNumber"));
									parkIncome.setSettleSum(joPark.optString("settleSum"));
									parkIncome.setTimeText(joPark.optString("timeText"));
									parkIncome.setTimeFrom(joPark.optString("timeFrom"));
									parkIncome.setTimeTo(joPark.optString("timeTo"));
									items.add(parkIncome);
								}
								adapter.setListItems(items);
								listIncidents.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(MyParkIncomeActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyParkIncomeActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}

}
