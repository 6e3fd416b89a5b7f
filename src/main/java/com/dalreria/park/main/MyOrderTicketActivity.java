/*
 * Lists the user's coupon items so one can be picked for an order. The lot id comes from the
 * launching intent. Two tabs switch the server filters between coupons for that lot with price 0
 * and coupons of any lot with price above 0. Choosing a coupon whose status id is 2 returns its
 * id, price, name and code to the caller through setResult and closes the screen.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.TicketAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.Ticket;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderTicketActivity extends BaseActivity {
	private ListView listIncidents = null;
	private TicketAdapter adapter;
	private List<Ticket> items = new ArrayList<Ticket>();
	RefreshableView refreshableView;
	/**
	 * Read from the launching intent's extras in initButton; getTickets sends it as a filter only
	 * on the first tab.
	 */
	private int lotId=0;
	/**
	 * Tab selector, not an amount: 0 picks the lot-and-price-equals-0 filters, 1 picks price
	 * greater than 0 with no lot filter.
	 */
	private int price=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.my_ticket_list);
		// initButton must run first, because getTickets needs lotId, listIncidents and adapter to
		// be set.
		initButton();
		getTickets();
	}
	
	public void initButton() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				getTickets();
				refreshableView.finishRefreshing();
			}
		}, 0);
		
		Intent intent=getIntent();
		// Requires the launching intent to carry extras; getExtras returns null otherwise and the
		// next line would fail.
		Bundle bundle=intent.getExtras();
		lotId=bundle.getInt("lotId");
		listIncidents = (ListView) this.findViewById(R.id.view_incidents);
		listIncidents.setDivider(null);
		adapter = new TicketAdapter(this);
		
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				Ticket t=items.get(positions);
				// Only status id 2 can be chosen; any other status shows a toast with its status
				// name and keeps the screen open.
				if(t.getStatus()!=2)
					Toast.makeText(MyOrderTicketActivity.this, "该券"+t.getStatusName(), Toast.LENGTH_SHORT).show();
				else
				{
						Intent intent=new Intent();
						intent.putExtra("ticketId", t.getId());
						intent.putExtra("ticketPrice", t.getPrice());
						intent.putExtra("ticketName", t.getCouponName());
						intent.putExtra("ticketCode", t.getCode());
						// Extras go back to the caller's onActivityResult as RESULT_OK; the caller
						// reads them by these four keys.
						setResult(RESULT_OK, intent);
						finish();
				}
			}
		});
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final TextView tv_button1 = (TextView) findViewById(R.id.button1);
		final TextView tv_button2 = (TextView) findViewById(R.id.button2);
		tv_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				price=0;
				tv_button1.setTextColor(getResources().getColor(R.color.item_click_bottom));
				tv_button2.setTextColor(getResources().getColor(R.color.gray_333));
				getTickets();
			}
		});
		tv_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				price=1;
				tv_button1.setTextColor(getResources().getColor(R.color.gray_333));
				tv_button2.setTextColor(getResources().getColor(R.color.item_click_bottom));
				getTickets();
			}
		});
	}

	public void getTickets() {
		
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		// The request also carries a User with the login id and the value stored under "PASSWORD",
		// attached through setUser.
		User user=new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(""+application.getLoginUser().getId());
		filterList.add(filter);
		
		if(price==0){
			FilterInfo filter2 = new FilterInfo();
			filter2.setField("lotId");
			filter2.setLogic("=");
			filter2.setValue(""+lotId);
			filterList.add(filter2);	
		}
		
		// Worked example: with price 0 and lotId 5 the filters are userId = id, lotId = 5 and
		// price = 0; with price 1 they are userId = id and price > 0.
		FilterInfo filter4 = new FilterInfo();
		filter4.setField("price");
		if(price==0)
			filter4.setLogic("=");
		else
			filter4.setLogic(">");
		filter4.setValue("0");
		filterList.add(filter4);	
		
		MyJson mj=new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);
		
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","load");
		httpMap.put("hdr", "CouponsItem");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							String suc=jo.getString("success");
							if(suc.equals("true")){
								JSONArray data=jo.getJSONArray("data");
								// Clears the adapter's rows before the new rows are added.
								adapter.removeItems();
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark=data.getJSONObject(i);
									Ticket ticket=new Ticket();
									ticket.setId(joPark.getInt("id"));
									// Lot fields are filled only when the row has a lot. Once
									// lotId.id is present, lotId.lng and lotId.lat are read with
									// getDouble and must be present too.
									if(!joPark.isNull("lotId.id")){
										ticket.setLotId(joPark.getInt("lotId.id"));
										ticket.setName(joPark.optString("lotId.name"));
										ticket.setAddress(joPark.optString("lotId.address"));
										ticket.setLng(joPark.getDouble("lotId.lng"));
										ticket.setLat(joPark.getDouble("lotId.lat"));
									}
									ticket.setStatus(joPark.getInt("status.id"));
									ticket.setStatusName(joPark.optString("status.statusName"));
									ticket.setCode(joPark.optString("code"));
									// price is read with getDouble, so a row without it throws and
									// the whole reply is dropped.
									ticket.setPrice((float)joPark.getDouble("price"));
									ticket.setRemark(joPark.optString("remark"));
									ticket.setTimeFrom(joPark.optString("timeFrom"));
									ticket.setTimeTo(joPark.optString("timeTo"));
									ticket.setCouponName(joPark.optString("conID.couponName"));
									items.add(ticket);
								}
								// The adapter is set again on every successful load, not only the
								// first.
								adapter.setListItems(items);
								listIncidents.setAdapter(adapter);
	
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(MyOrderTicketActivity.this, jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse error is only logged; no toast is shown and the list keeps
							// its previous rows.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderTicketActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
						}
				});
	}
}
