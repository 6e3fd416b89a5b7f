/*
 * Fetches one advert of type 4 from the server and shows it in a web view, posting the user's id,
 * stored password and the caller's coordinates to the page. The caller must pass my_latitude and
 * my_longitude as intent extras. initButton reads them and starts the request, and the success
 * callback fills title, content and url and then calls setViews. setViews posts to url when it is
 * set and to content otherwise. A logged-out user is sent with an empty id.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.MyWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTicketActivity extends BaseActivity {
	/**
	 * Overwritten by the response; the empty defaults keep the equals check in setViews from
	 * hitting null.
	 */
	private String title = ""; // 标题
	private String content = ""; // H5内容
	private String url = ""; // H5地址
	private double my_latitude;
	private double my_longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_details);
		initButton();
	}

	/**
	 * 初始化按钮及事件处理
	 */
	public void initButton() {
		// getExtras returns null when the intent carries no extras, so the caller must supply
		// them; a missing coordinate key reads as 0.0.
		Bundle bundle = getIntent().getExtras();
		my_latitude = bundle.getDouble("my_latitude");
		my_longitude = bundle.getDouble("my_longitude");
		getNotice();
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    // 设置内容
	public void setViews(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		MyWebView browser = (MyWebView) findViewById(R.id.wv_url);
		// 未登录时不带用户；用户和密码放在POST正文里，不进网址和浏览记录
		String userId = application.getLoginUser() == null ? "" : application.getLoginUser().getId() + "";
		// An advert without a url uses its content field as the address instead; for example, url
		// "" sends the POST to whatever content holds.
		if (!url.equals("")) {
			// Builds a form body such as id=12&pwd=…&lat=30.5&lng=114.3; the values are
			// concatenated without URL encoding.
			String postData = "id=" + userId
					+ "&pwd=" + sp.getString("PASSWORD", "") + "&lat="
					+ my_latitude + "&lng=" + my_longitude;
			// postUrl sends the bytes as the POST body; getBytes uses the platform default
			// charset.
			browser.postUrl(url, postData.getBytes());
		} else {
			String postData = "id=" + userId
					+ "&pwd=" + sp.getString("PASSWORD", "") + "&lat="
					+ my_latitude + "&lng=" + my_longitude;
			browser.postUrl(content, postData.getBytes());
		}
	}
	
	/**
	 * 获取公告详情
	 */
	public void getNotice() {
		MyJson mj = new MyJson();
		User user = new User();
		// The user is attached to the query only when logged in, so anonymous requests carry only
		// the filter.
		if (application.getLoginUser() != null) {
			user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			mj.setUser(user);
		}
		
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("type");
		filter.setLogic("=");
		filter.setValue("4");
		filterList.add(filter);
		
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Advert");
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
								// Only the first advert is used; an empty data array makes
								// getJSONObject(0) throw, which shows the network toast.
								JSONObject joPark = data.getJSONObject(0);
								title = joPark.optString("title");
								content = joPark.optString("content");
								url = joPark.optString("url");
								setViews();
							} else {
								Toast.makeText(GetTicketActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(GetTicketActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GetTicketActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT)
								.show();

					}
				});
	}

}
