/*
 * Shows the logged-in user's coupons in a paged list, eight per page, with two tabs that filter on
 * price equal to zero or above zero. Pull-to-refresh and each tab click reset items, adapter and
 * page, then call getTickets, which posts a JSON filter and paging payload and appends the parsed
 * reply to items. Scrolling to the end of the list raises page and loads the next page. The reply
 * callback drops any response whose list is no longer the current items, and attaches the adapter
 * only when page 1 arrives. The static _instance points at the live activity between onCreate and
 * onDestroy.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.dalreria.park.model.PageInfo;
import com.dalreria.park.model.Ticket;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketActivity extends BaseActivity {

	private ListView listIncidents = null;
	private List<Ticket> items = new ArrayList<Ticket>();
	private TicketAdapter adapter;
	/**
	 * Tab flag read by getTickets: 0 filters on price equal to zero, 1 on price above zero.
	 */
	private int price = 0;
	/**
	 * One-based page number; getTickets turns it into a starting row.
	 */
	private int page = 1;
	private int pageSum = 8;
	/**
	 * One past the last visible row, including the footer, as set by onScroll.
	 */
	private int lastItem = 0;
	/**
	 * Total record count from the server's pageInfo; paging stops once the loaded rows reach it.
	 */
	private int listCount = 0;
	private View footView;
	private ProgressBar pb_more;
	private TextView nodata;
	private RefreshableView refreshableView;
	public static MyTicketActivity _instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_ticket_list);
		_instance = this;

		initButton();

		// initButton must run first, because the reply callback uses pb_more, nodata,
		// listIncidents and adapter.
		getTickets();
	}

	public void initButton() {

		/************************** 初始化下拉刷新 *******************************/

		footView = this.getLayoutInflater().inflate(R.layout.footview, null);
		pb_more = (ProgressBar) footView.findViewById(R.id.more);
		nodata = (TextView) footView.findViewById(R.id.nodata);
		this.refreshableView = (RefreshableView) this
				.findViewById(R.id.refreshable_view);
		refreshableView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {

							@Override
							public void onRefresh() {

								// A new items list makes replies still pending from before the
								// refresh fail the list check in getTickets, so they are dropped.
								items = new ArrayList<Ticket>();
								adapter = new TicketAdapter(
										MyTicketActivity.this);
								page = 1;
								getTickets();
								// Called right after the request is sent, not when its reply
								// arrives.
								refreshableView.finishRefreshing();
							}
						}, 0);

		/************************** 初始化列表控件 *******************************/
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		// The footer holds the progress bar and no-data text; it counts in getCount, which the
		// scroll check allows for.
		listIncidents.addFooterView(footView, null, false);
		listIncidents.setDivider(null);
		adapter = new TicketAdapter(this);

		listIncidents
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int positions, long arg3) {

						// When the application's park status is 2, 3 or 4, a toast is shown and no
						// map is opened.
						if (application.getParkStatus() == 2
								|| application.getParkStatus() == 3
								|| application.getParkStatus() == 4) {
							Toast.makeText(MyTicketActivity.this, "当前已预定车位", Toast.LENGTH_SHORT)
									.show();
						} else {

							Ticket ticket = items.get(positions);

							// Only a ticket with a nonzero latitude and a status other than 3, 4
							// or 5 opens the map, passing its lotId.
							if (ticket.getLat() != 0
									&& ticket.getStatus() != 3
									&& ticket.getStatus() != 4
									&& ticket.getStatus() != 5) {

								Intent intent = new Intent();

								intent.setClass(MyTicketActivity.this,
										MyTicketMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("lotId", ticket.getLotId());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

					}
				});

		listIncidents.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging trigger: the list has scrolled to its very end, footer included, and
				// stopped, while no page is loading.
				if (lastItem == listIncidents.getCount()) {
					// The count minus the footer is the number of rows loaded. For example, with
					// listCount 20 and 16 rows loaded, 16 differs from 20, so the next page loads;
					// once 20 rows are loaded, paging stops.
					if (listIncidents.getCount() - 1 != listCount) {
						// The visible progress bar marks a request in flight, so a second scroll
						// stop cannot load the same page twice; both reply handlers hide it again.
						if (SCROLL_STATE_IDLE == scrollState && pb_more.getVisibility() != View.VISIBLE) {
							pb_more.setVisibility(View.VISIBLE);
							// Incremented before the request; onFailure steps it back.
							page++;
							getTickets();
						}
					}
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
				// Same reset sequence as pull-to-refresh, with the zero-price filter.
				price = 0;
				tv_button1.setTextColor(getResources().getColor(
						R.color.item_click_bottom));
				tv_button2.setTextColor(getResources().getColor(
						R.color.gray_333));
				items = new ArrayList<Ticket>();
				adapter = new TicketAdapter(MyTicketActivity.this);
				page = 1;
				getTickets();
			}
		});

		tv_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same reset, with the price-above-zero filter.
				price = 1;
				tv_button1.setTextColor(getResources()
						.getColor(R.color.gray_333));
				tv_button2.setTextColor(getResources().getColor(
						R.color.item_click_bottom));

				items = new ArrayList<Ticket>();
				adapter = new TicketAdapter(MyTicketActivity.this);
				page = 1;
				getTickets();
			}
		});
	}

	/**
	 * 获取我的优惠券的数组列表
	 */
	public void getTickets() {
		// 本次请求所属的列表；切换标签或刷新后，旧请求的回复不再追加到新列表
		final List<Ticket> list = items;

		/****************************************** 搜索条件参数 *****************************************/

		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();

		FilterInfo filter = new FilterInfo();// 筛选条件
		filter.setField("userId");
		filter.setLogic("=");
		// Limits results to the logged-in user's id.
		filter.setValue(application.getLoginUser().getId() + "");
		filterList.add(filter);

		FilterInfo filter_price = new FilterInfo();// 筛选条件
		filter_price.setField("price");
		// The price value stays "0"; only the comparison changes with the tab flag.
		if (price == 0) {
			filter_price.setLogic("=");
		} else {
			filter_price.setLogic(">");
		}
		filter_price.setValue("0");
		filterList.add(filter_price);

		/************************************ 分页 **************************************************/

		int row = ((page - 1) * pageSum) + 1;
		// With page 3 and pageSum 8, row is 17 and size is 8, which asks for records 17 to 24.
		PageInfo pageInfo = new PageInfo();
		pageInfo.setRow(row + "");
		pageInfo.setSize(pageSum + "");

		/******************************* 转换成json字符串 ********************************************/

		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		mj.setPageInfo(pageInfo);

		Gson gson = new Gson();
		// The serialized MyJson is sent as the _json request parameter.
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "CouponsItem");
		httpMap.put("_json", json);
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (list != items) {
							return;
						}
						try {

							// Hiding the bar first lets the scroll trigger fire again, even if
							// parsing fails below.
							pb_more.setVisibility(View.GONE);

							JSONObject jo = new JSONObject(responseInfo.result);
							String suc = jo.getString("success");

							// pageInfo is read before success is checked, so a reply without it
							// throws and is caught below.
							JSONObject pi = jo.getJSONObject("pageInfo");
							// optInt gives 0 when count is missing, which shows the no-data footer.
							listCount = pi.optInt("count");
							if (listCount != 0) {
								nodata.setVisibility(View.GONE);
							} else {
								nodata.setVisibility(View.VISIBLE);
							}

							if (suc.equals("true")) {

								JSONArray data = jo.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {

									JSONObject joPark = data.getJSONObject(i);
									Ticket ticket = new Ticket();
									ticket.setId(joPark.getInt("id"));

									// Keys are flat dotted names; the lot fields are filled only
									// when lotId.id is present and not null.
									if (!joPark.isNull("lotId.id")) {
										ticket.setLotId(joPark
												.getInt("lotId.id"));
										ticket.setName(joPark
												.optString("lotId.name"));
										ticket.setAddress(joPark
												.optString("lotId.address"));
										ticket.setLng(joPark
												.getDouble("lotId.lng"));
										ticket.setLat(joPark
												.getDouble("lotId.lat"));
									}

									ticket.setStatus(joPark
											.getInt("status.id"));
									ticket.setStatusName(joPark
											.optString("status.statusName"));
									ticket.setCode(joPark.optString("code"));
									// The JSON number is narrowed to float.
									ticket.setPrice((float) (joPark
											.getDouble("price")));
									ticket.setRemark(joPark.optString("remark"));
									ticket.setTimeFrom(joPark
											.optString("timeFrom"));
									ticket.setTimeTo(joPark.optString("timeTo"));
									ticket.setCouponName(joPark
											.optString("conID.couponName"));
									items.add(ticket);
								}
								// The adapter is attached only for the first page; later pages
								// rely on notifyDataSetChanged.
								if (page == 1) {
									adapter.setListItems(items);
									listIncidents.setAdapter(adapter);
								}

								adapter.notifyDataSetChanged();

								// The end-of-list toast shows only after paging past page 1, once
								// every counted record is loaded.
								if (items.size() == listCount && listCount != 0
										&& page > 1) {
									Toast.makeText(MyTicketActivity.this,
											"加载完毕", Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							} else {
								// A reply whose success is not "true" shows the server's exception
								// text.
								Toast.makeText(MyTicketActivity.this,
										jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
						pb_more.setVisibility(View.GONE);
						// A failed reply for a list that was reset in the meantime leaves the new
						// page counter alone.
						if (list == items && page > 1) {
							page--; // 这一页没有加载，下次滚动到底时重新加载
						}
						Toast.makeText(MyTicketActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer points at a destroyed activity.
		_instance = null;
	}
}
