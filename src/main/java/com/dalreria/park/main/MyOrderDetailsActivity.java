/*
 * Shows one parking order. The details either arrive as extras or, when flag is 1, are fetched by
 * order id and current user id. The fetched data is packed into a Bundle with the same keys, so
 * showOrder renders both paths alike. For an order with status 1, the coupon row opens
 * MyOrderTicketActivity, and the coupon it returns replaces the coupon text.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：来自订单列表的数据，或 flag=1 时按 id 加载；未支付订单可选择优惠券
 *
 */
public class MyOrderDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order_details);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// A missing flag reads as 0, so the extras themselves are shown.
		if (bundle.getInt("flag") == 1)
			getOrder(bundle.getInt("id"));
		else
			showOrder(bundle);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void showOrder(final Bundle b) {
		setText(R.id.orderNumber, b.getString("orderNumber"));
		setText(R.id.statusName, b.getString("statusName"));
		setText(R.id.lotName, b.getString("lotName"));
		setText(R.id.codeText, b.getString("codeText"));
		setText(R.id.time, b.getString("orderTime"));
		setText(R.id.timeFrom, b.getString("timeFrom"));
		setText(R.id.timeTo, b.getString("timeTo"));
		setText(R.id.duration, b.getString("duration"));
		// Amounts are floats joined to text, e.g. 12.5 shows as 12.5元 and 10 as 10.0元.
		setText(R.id.totalSum, b.getFloat("totalSum") + "元");
		setText(R.id.paySum, b.getFloat("paySum") + "元");
		// The discount suffix appears only when couponsSum is above 0, e.g. the name followed by "
		// -5.0元".
		setText(R.id.couponName, b.getString("couponsName") + (b.getFloat("couponsSum") > 0 ? " -" + b.getFloat("couponsSum") + "元" : ""));
		// Status 1 overwrites the coupon text set just above and makes the row clickable; other
		// statuses get no click listener here.
		if (b.getInt("status") == 1) {
			setText(R.id.couponName, "选择优惠券");
			findViewById(R.id.ll_ticket).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(MyOrderDetailsActivity.this, MyOrderTicketActivity.class).putExtra("lotId", b.getInt("lotId")), 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the coupon picker started in showOrder; a cancelled pick leaves
		// the text unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			float price = data.getFloatExtra("ticketPrice", 0);
			setText(R.id.couponName, data.getStringExtra("ticketName") + "（" + data.getStringExtra("ticketCode") + "）"
					+ (price > 0 ? " -" + price + "元" : ""));
		}
	}

	public void getOrder(int id) {
		// Two equality filters, one on the order id and one on the logged-in user's id, are
		// serialised with Gson into the _json field of a load request on Orders.
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("id");
		filter.setLogic("=");
		filter.setValue("" + id);
		filterList.add(filter);
		FilterInfo filter2 = new FilterInfo();
		filter2.setField("userId");
		filter2.setLogic("=");
		filter2.setValue("" + application.getLoginUser().getId());
		filterList.add(filter2);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Orders");
		httpMap.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						// Only the first returned row is used; an empty data array throws
						// JSONException, which is only logged.
						JSONObject joOrder = jo.getJSONArray("data").getJSONObject(0);
						Bundle b = new Bundle();
						// The server's dotted keys are flattened into the names showOrder reads.
						// status.id and lotId.id use getInt, so if either is absent nothing is
						// rendered. The other fields fall back to empty text or 0.
						b.putInt("status", joOrder.getInt("status.id"));
						b.putInt("lotId", joOrder.getInt("lotId.id"));
						String[][] keys = { { "statusName", "status.statusName" }, { "orderNumber", "orderNumber" }, { "orderTime", "orderTime" },
								{ "timeFrom", "timeFrom" }, { "timeTo", "timeTo" }, { "codeText", "spacesId.codeText" }, { "lotName", "lotId.name" },
								{ "duration", "timeText" }, { "couponsName", "couponsName" } };
						for (String[] k : keys)
							b.putString(k[0], joOrder.optString(k[1]));
						for (String k : new String[] { "totalSum", "paySum", "couponsSum" })
							b.putFloat(k, (float) joOrder.optDouble(k, 0.00));
						showOrder(b);
					} else {
						// On a server-side failure the exception text is shown and the fields keep
						// their layout text.
						Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
