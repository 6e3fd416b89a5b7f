/*
 * Shows the logged-in user's wallet: two totals at the top and a list of account entries below,
 * both loaded from the server. onCreate binds the views in initButton first, because both request
 * callbacks write into those views. It then starts two independent asynchronous load requests,
 * which can finish in either order. Each request posts opt, hdr and a Gson-built _json body
 * holding the user id, the stored password and a userId filter; the responses fill the text views
 * and the adapter-backed list. Pull-to-refresh reloads only the list, and tapping either total
 * opens MyAccountsItemActivity.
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

public class MyWalletActivity extends BaseActivity {
	/**
	 * Points at the live activity from onCreate until onDestroy and is null otherwise, so any
	 * reader must check for null before use.
	 */
	public static MyWalletActivity _instance = null;
	
	private AccountAdapter adapter;
	/**
	 * Holds the entries parsed from the list response; it is handed to the adapter by setListItems
	 * after each successful load.
	 */
	private List<Accounts> items = new ArrayList<Accounts>();
	
	private TextView tv_balance,tv_income;
	/**
	 * Raw strings from the accounts response, kept as received; the views show them with the 元
	 * suffix appended.
	 */
	private String balance,income;
	
	RefreshableView refreshableView;
	
	private ListView listIncidents = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_wallet);
		_instance = this;
		
		// Views must be bound before the requests start, because the callbacks call setText and
		// setAdapter on them.
		initButton();
		
		getMyAccounts();
		
		getAccountsItem();
	}
	
	public void initButton(){
		tv_balance = (TextView)findViewById(R.id.balance);
		
		tv_income = (TextView)findViewById(R.id.income);
		
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        // The listener only re-requests the list; the totals are loaded once per onCreate.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	getAccountsItem();
                // Ends the pull indicator right away; getAccountsItem returns before its response
                // arrives, so the list updates later in onSuccess.
                refreshableView.finishRefreshing();
            }
        }, 0);
        
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setDivider(null); 
		listIncidents.setDividerHeight(2);
		
		adapter = new AccountAdapter(this);
				
		View.OnClickListener toItems = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both rows: the income row passes 5 as the type extra and the
				// balance row passes 0.
				startActivity(new android.content.Intent(MyWalletActivity.this, MyAccountsItemActivity.class).putExtra("type", v.getId() == R.id.ll_income ? 5 : 0));
			}
		};
		findViewById(R.id.ll_balance).setOnClickListener(toItems);
		findViewById(R.id.ll_income).setOnClickListener(toItems);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Loads the totals; the user id travels both in the user object and as a userId = filter, and
	 * only the first element of data is read.
	 */
	public void getMyAccounts(){
    	ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
    	
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(""+application.getLoginUser().getId());
		filterList.add(filter);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		
    	HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Accounts");
		httpMap.put("_json", json);
		
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						// An empty data array makes getJSONObject(0) throw JSONException, which
						// lands in the catch below and shows the network toast.
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						
						// optString yields an empty string for a missing key, so the view then
						// shows only 元.
						balance = joPark.optString("balance");
						income = joPark.optString("incomeSum");
						tv_balance.setText(balance+"元");
						tv_income.setText(income+"元");
					}else{
						// When success is not "true", the server's exception text is shown as is;
						// getString throws if that key is missing, which the catch below also
						// handles.
						Toast.makeText(MyWalletActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyWalletActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyWalletActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Loads the entry list with the same user and filter plus an ascending sort on time, so the
	 * oldest entry comes first.
	 */
	public void getAccountsItem(){
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
    	
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue(""+application.getLoginUser().getId());
		filterList.add(filter);
		
		ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
		
		SortInfo sortInfo = new SortInfo();
		sortInfo.setField("time");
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
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if(jo.getString("success").equals("true")){
						JSONArray data = jo.getJSONArray("data");
						// Clears the adapter's rows before the loop refills them from this
						// response.
						adapter.removeItems();
						for(int i=0; i < data.length(); i++){
							JSONObject joPark = data.getJSONObject(i);
							
							Accounts accounts = new Accounts();
							accounts.setId(joPark.optInt("id"));//收益id
							// The key is read literally with the dot as part of the name;
							// optString does not walk into a nested type object.
							accounts.setTypeName(joPark.optString("type.typeName"));//收益类型
							accounts.setChangeSum(joPark.optString("changeSum"));//收益金额
							accounts.setTime(joPark.optString("time"));//时间
							
							items.add(accounts);
						}
						adapter.setListItems(items);
						// The adapter is attached here rather than in initButton, so the list
						// stays empty until the first successful response.
						listIncidents.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyWalletActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Unlike getMyAccounts, a parse failure here is only logged, with no toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyWalletActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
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
