/*
 * Shows the logged-in user's orders as a paged list, loaded from the server eight rows at a time
 * and sorted by timeTo, newest first. The tab buttons, pull-to-refresh and onResume all reset the
 * list to page one. Scrolling to the bottom fetches the next page. Every load goes through
 * getOrders, which captures the current items list so that a reply arriving after a reset is
 * dropped instead of appended. Tapping a row copies that order's fields into a Bundle and opens
 * MyOrderDetailsActivity.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dalreria.park.adapter.OrderAdapter;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.Orders;
import com.dalreria.park.model.PageInfo;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity {
	/**
	 * Tab filter: 0 sends no status filter, so all orders are loaded; 1 or 2 is sent as a status
	 * equality filter.
	 */
	private int status = 0;
	private ListView listIncidents = null;
	private OrderAdapter adapter;
	private List<Orders> items = new ArrayList<Orders>();
	/**
	 * One-based page number; getOrders turns it into a one-based start row using pageSum.
	 */
	private int page = 1;
	private int pageSum = 8;
	/**
	 * Set in onScroll to firstVisibleItem + visibleItemCount, so it equals getCount() once the
	 * footer row is on screen.
	 */
	private int lastItem = 0;// 最后一行数据索引
	/**
	 * Server total from pageInfo.count; load-more stops when the loaded data rows equal it.
	 */
	private int listCount = 0;// 结果数量
	private View footView;
	private ProgressBar pb_more;
	private TextView nodata;
	private RefreshableView refreshableView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.my_order_list);
		initButton();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Replacing items makes any in-flight reply stale, since getOrders' identity check no
		// longer matches.
		items = new ArrayList<Orders>(); page = 1; // 回到列表时重新加载第一页，不重复追加
		getOrders(status);
	}

	public void initButton() {
		footView = this.getLayoutInflater()
				.inflate(R.layout.footview, null);
		pb_more = (ProgressBar) footView.findViewById(R.id.more);
		nodata = (TextView) footView.findViewById(R.id.nodata);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				items = new ArrayList<Orders>();
				adapter = new OrderAdapter(MyOrderListActivity.this);
				page = 1;
				getOrders(status);
				// Called right after the request is sent, so the pull header closes before the
				// data arrives.
				refreshableView.finishRefreshing();
			}
		}, 0);
		listIncidents = (ListView) this.findViewById(R.id.view_incidents);
		// The footer holds the load-more spinner and the no-data text; isSelectable false keeps it
		// from firing item clicks, so positions always index into items.
		listIncidents.addFooterView(footView, null, false);
		listIncidents.setDivider(null);
		listIncidents.setDividerHeight(20);
		adapter = new OrderAdapter(this);
		
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				Intent intent= new Intent();  
		        intent.setClass(MyOrderListActivity.this, MyOrderDetailsActivity.class);  
		        Bundle bundle=new Bundle();  
		        // Every detail field is copied into extras, so the details screen needs no second
		        // request to show the order.
		        bundle.putInt("id", items.get(positions).getId());
		        bundle.putInt("status", items.get(positions).getStatus());
		        bundle.putString("statusName", items.get(positions).getStatusName());
		        bundle.putString("orderNumber", items.get(positions).getOrderNumber());
		        bundle.putString("userName", items.get(positions).getUserName());
		        bundle.putString("orderTime", items.get(positions).getOrderTime());
		        
		        bundle.putString("timeFrom", items.get(positions).getTimeFrom());
		        bundle.putString("timeTo", items.get(positions).getTimeTo());
		        
		        bundle.putFloat("totalSum", items.get(positions).getTotalSum());
		        bundle.putFloat("paySum", items.get(positions).getPaySum());
		        bundle.putString("payAccount", items.get(positions).getPayAccount());
		        bundle.putString("codeText", items.get(positions).getCodeText());
		        bundle.putInt("lotId", items.get(positions).getLotId());
		        bundle.putString("lotName", items.get(positions).getLotName());
		        bundle.putString("duration", items.get(positions).getDuration());
		        
		        bundle.putFloat("couponsSum", items.get(positions).getCouponsSum());
		        bundle.putString("couponsName", items.get(positions).getCouponsName());
		        
		        intent.putExtras(bundle);   
		        startActivity(intent);  
				
			}
		});

		listIncidents.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("dalreria","222滚动到最下方"+lastItem+","+listIncidents.getCount()+","+page);
				// getCount() includes the footer, so getCount()-1 is the number of loaded data
				// rows; with listCount 20 and 16 rows loaded, 16 != 20 lets page 3 load. A visible
				// pb_more means a page request is still running, so a second one is not started.
				if (lastItem == listIncidents.getCount()&&listIncidents.getCount()-1!=listCount&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pb_more.getVisibility() != View.VISIBLE) {
					pb_more.setVisibility(View.VISIBLE);
					page++;
					getOrders(status);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only recorded here; the load decision is made in onScrollStateChanged when
				// scrolling stops.
				lastItem = firstVisibleItem + visibleItemCount;
				Log.v("dalreria","111没有到最下方"+lastItem+","+totalItemCount+","+listCount);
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
		final TextView tv_button3 = (TextView) findViewById(R.id.button3);
		tv_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = 0;
				tv_button1.setTextColor(getResources().getColor(R.color.item_click_bottom));
				tv_button2.setTextColor(getResources().getColor(R.color.gray_333));
				tv_button3.setTextColor(getResources().getColor(R.color.gray_333));
				// Clearing the list, making a new adapter and going back to page 1 makes the next
				// reply reinstall the adapter, and any reply still pending for the old tab is
				// ignored.
				items = new ArrayList<Orders>();
				adapter = new OrderAdapter(MyOrderListActivity.this);
				page = 1;
				getOrders(status);
			}
		});
		tv_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = 1;
				tv_button1.setTextColor(getResources().getColor(R.color.gray_333));
				tv_button2.setTextColor(getResources().getColor(R.color.item_click_bottom));
				tv_button3.setTextColor(getResources().getColor(R.color.gray_333));
				items = new ArrayList<Orders>();
				adapter = new OrderAdapter(MyOrderListActivity.this);
				page = 1;
				getOrders(status);
			}
		});
		tv_button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = 2;
				tv_button1.setTextColor(getResources().getColor(R.color.gray_333));
				tv_button2.setTextColor(getResources().getColor(R.color.gray_333));
				tv_button3.setTextColor(getResources().getColor(R.color.item_click_bottom));
				items = new ArrayList<Orders>();
				adapter = new OrderAdapter(MyOrderListActivity.this);
				page = 1;
				getOrders(status);
			}
		});
	}

	public void getOrders(int status) {
		// 本次请求所属的列表；切换标签、刷新或返回后，旧请求的回复不再追加到新列表
		final List<Orders> list = items;
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		// Always filters by the logged-in user's id.
		filter.setValue(""+application.getLoginUser().getId());
		filterList.add(filter);
		
		if(status!=0){
			FilterInfo filter2 = new FilterInfo();
			filter2.setField("status");
			filter2.setLogic("=");
			filter2.setValue(""+status);
			filterList.add(filter2);
		}
		
		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		SortInfo sortInfo=new SortInfo();
		sortInfo.setField("timeTo");
		sortInfo.setSort("DESC");
		sortList.add(sortInfo);
		
		// Worked example: page 3 with pageSum 8 gives row 17, so rows 17–24 are asked for.
		int row=(page-1)*pageSum+1;
		PageInfo pageInfo=new PageInfo();
		pageInfo.setRow(""+row);
		pageInfo.setSize(""+pageSum);
		MyJson mj=new MyJson();
		mj.setFilterInfo(filterList);
		mj.setSortInfo(sortList);
		mj.setPageInfo(pageInfo);

		Gson gson = new Gson();
		String json = gson.toJson(mj);
		
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","load");
		httpMap.put("hdr", "Orders");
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
						// A stale reply only closes the progress dialog it may have opened and
						// leaves items, page and the views unchanged.
						if (list != items) {
							if (httpClient.isProgressBarShow() == true) {
								httpClient.cannelProgressBar();
							}
							return;
						}
						JSONObject jo;
						try {
							// Hides the footer spinner before parsing, which also lets the scroll
							// listener request another page.
							pb_more.setVisibility(View.GONE);
							jo = new JSONObject(responseInfo.result);
							String suc=jo.getString("success");
							JSONObject pi=jo.getJSONObject("pageInfo");
							listCount=pi.optInt("count");
							// count 0 shows the no-data text under the list.
							if(listCount!=0)
								nodata.setVisibility(View.GONE);
							else
								nodata.setVisibility(View.VISIBLE);
							if(suc.equals("true")){
								JSONArray data=jo.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject joPark=data.getJSONObject(i);
									Orders orders=new Orders();
									// getInt on id, status.id and lotId.id throws if the key is
									// missing, so one bad row aborts the whole page and goes to
									// the catch below. The optString and optDouble fields fall
									// back to empty text or 0.
									orders.setId(joPark.getInt("id"));
									orders.setStatus(joPark.getInt("status.id"));
									orders.setStatusName(joPark.optString("status.statusName"));
									orders.setUserName(joPark.optString("userId.userName"));
									
									orders.setOrderTime(joPark.optString("orderTime"));
									orders.setOrderNumber(joPark.optString("orderNumber"));
									orders.setTotalSum((float)joPark.optDouble("totalSum",0.00));
									orders.setPaySum((float)joPark.optDouble("paySum",0.00));
									orders.setPayAccount(joPark.optString("payAccount"));
									orders.setCodeText(joPark.optString("spacesId.codeText"));
									orders.setLotId(joPark.getInt("lotId.id"));
									orders.setLotName(joPark.optString("lotId.name"));
									orders.setPrice((float)joPark.optDouble("lotId.price",0.00));
									
									orders.setTimeFrom(joPark.optString("timeFrom"));
									orders.setTimeTo(joPark.optString("timeTo"));
									orders.setDuration(joPark.optString("timeText"));
									
									orders.setCouponsName(joPark.optString("couponsName"));
									orders.setCouponsSum((float)joPark.optDouble("couponsSum",0.00));
									items.add(orders);
								}
								// Only the first page installs the adapter on the list; later
								// pages are appended to items and rely on notifyDataSetChanged.
								if(page==1)
								{
									adapter.setListItems(items);
									listIncidents.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
								// The "loaded" toast appears only when the last page comes in by
								// scrolling, not when everything fits on page one.
								if(items.size()==listCount&& listCount!=0){					
									if(page>1)
										Toast.makeText(MyOrderListActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(MyOrderListActivity.this, jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
							if (httpClient.isProgressBarShow() == true) {
								httpClient.cannelProgressBar();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (httpClient.isProgressBarShow() == true) {
								httpClient.cannelProgressBar();
							}
							Toast.makeText(MyOrderListActivity.this, "当前网络异常,请检查网络设置",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						// The blocking progress dialog is used only for page 1; later pages show
						// the footer spinner instead.
						if(page==1)
							httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (httpClient.isProgressBarShow() == true) {
							httpClient.cannelProgressBar();
						}
						pb_more.setVisibility(View.GONE);
						// Steps page back so the next scroll to the bottom asks for the same page
						// again. The step is skipped when the request belonged to a list that has
						// since been replaced, because page was already reset.
						if (list == items && page > 1)
							page--; // 这一页没有加载，下次滚动到底时重新加载
						Toast.makeText(MyOrderListActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
						}
				});
	}
}
