/*
 * Lists the phone numbers linked to the logged-in user and leads to UserPhoneBindActivity to bind
 * a new one. getLinks sends a UsersLink load request filtered to the login user's id. On success
 * it rebuilds the ListView adapter from the returned rows. A server-side refusal shows the
 * returned exception text, and a network failure shows a fixed message.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定的手机号列表，可进入绑定新手机号
 *
 */
public class SettingsBindActivity extends BaseActivity {
	/**
	 * Filled in onCreate; each successful load replaces its adapter, so the list shows only the
	 * latest response and never piles up duplicates.
	 */
	private ListView listIncidents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_phone_bind_list);
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingsBindActivity.this, UserPhoneBindActivity.class));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume rather than once in onCreate is what makes a newly bound
		// number appear on return from the bind screen.
		getLinks();
	}

	public void getLinks() {
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		// The id is concatenated into a String, so Gson sends value as a JSON string such as "42",
		// not as a number.
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "UsersLink");
		httpMap.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// getString turns a JSON boolean true into "true", so a boolean or a string
					// flag both match; a missing success key throws into the catch below, which
					// shows the user nothing.
					if (jo.getString("success").equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject joLink = data.getJSONObject(i);
							HashMap<String, String> row = new HashMap<String, String>();
							// optString yields "" for a missing key, so every row holds non-null
							// text; "linkUserId.userName" is looked up literally as one key
							// containing a dot, not as a nested path.
							row.put("phone", joLink.optString("linkPhone"));
							row.put("userName", joLink.optString("linkUserId.userName"));
							row.put("time", joLink.optString("time"));
							rows.add(row);
						}
						listIncidents.setAdapter(new SimpleAdapter(SettingsBindActivity.this, rows, R.layout.users_phone_bind_list_item,
								new String[] { "phone", "userName", "time" }, new int[] { R.id.phone, R.id.userName, R.id.time }));
					} else {
						Toast.makeText(SettingsBindActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SettingsBindActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
