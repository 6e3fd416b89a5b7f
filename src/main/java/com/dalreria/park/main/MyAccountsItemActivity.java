/*
 * Lists the logged-in user's account records, optionally limited to one record type, with
 * pull-to-refresh. The caller may pass a type extra: 0 or no extra shows all records, and 5 shows
 * income records and retitles the page. onCreate reads the extra and wires the views before the
 * first getAccountsItem call, and a refresh repeats the same request. On each successful response
 * the adapter is cleared and then given items, a list held by the activity to which each parsed
 * record is appended.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.AccountAdapter;
import com.dalreria.park.model.Accounts;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountsItemActivity extends BaseActivity {
	private ListView listIncidents = null;
	private AccountAdapter adapter;
	private int type = 0 ; //记录类型，0为不按类型过滤，5为收入记录
	RefreshableView refreshableView;
	/**
	 * Held for the life of the activity and handed to the adapter after each parse.
	 */
	private List<Accounts> items = new ArrayList<Accounts>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_account_list);
		initButton();
		getAccountsItem(type);
	}
	
	/**
	 * 初始化按钮及事件处理
	 */
	public void initButton() {
		// With no extras the bundle is null and type stays 0; a bundle without the key also gives
		// 0 from getInt.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type=bundle.getInt("type");
		}
		
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		// Only type 5 changes the title; any other value keeps the title from the layout.
		if(type ==5){
			tv_title.setText("收入记录");
		}

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				getAccountsItem(type);
				// finishRefreshing is called as soon as getAccountsItem returns, without waiting
				// for the response callback.
				refreshableView.finishRefreshing();
			}
		}, 0);
		listIncidents = (ListView) this.findViewById(R.id.view_incidents);
		// Removing the divider drawable and then setting a height of 10 leaves a 10 px blank gap
		// between rows.
		listIncidents.setDivider(null);
		listIncidents.setDividerHeight(10);
		// The adapter is attached to the list only in the first successful response, so the list
		// stays empty until then.
		adapter = new AccountAdapter(this);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Requires a logged-in user: getLoginUser() is dereferenced twice without a null check. The
	 * type parameter shadows the field, and the refresh listener passes the field.
	 */
	public void getAccountsItem(int type) {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);
		// Type 0 adds no type filter; type 5 adds type = "5" next to userId = the user's id.
		if (type != 0) {
			FilterInfo filter2 = new FilterInfo();
			filter2.setField("type");
			filter2.setLogic("=");
			filter2.setValue("" + type);
			filterList.add(filter2);
		}
		
		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		SortInfo sortInfo = new SortInfo();
		// Results are requested sorted by distance, ascending.
		sortInfo.setField("distance");
		sortInfo.setSort("ASC");
		sortList.add(sortInfo);
		
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);
		mj.setSortInfo(sortList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "AccountsItem");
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
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getString("success").equals("true")) {
							JSONArray data = jo.getJSONArray("data");
							// Clears the adapter before the new rows are added, so stale rows from
							// the previous load are dropped from the adapter.
							adapter.removeItems();
							
							for (int i = 0; i < data.length(); i++) {
								JSONObject joPark = data.getJSONObject(i);
								Accounts accounts = new Accounts();
								accounts.setId(joPark.optInt("id"));
								// optString returns "" for a missing key, so an absent type name
								// or amount shows as blank.
								accounts.setTypeName(joPark.optString("type.typeName")); 
								accounts.setChangeSum(joPark.optString("changeSum"));
								accounts.setTime(joPark.optString("time"));
								items.add(accounts);
							}
							adapter.setListItems(items);
							// setAdapter is called on every success, and notifyDataSetChanged then
							// redraws the list with the current items.
							listIncidents.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyAccountsItemActivity.this,
									jo.getString("exception"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// A parse failure is only printed; unlike the network failure, the user
						// sees no message.
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MyAccountsItemActivity.this, "当前网络异常,请检查网络设置",
							Toast.LENGTH_SHORT).show();

				}
			});
	}

}
