/*
 * Shows the feedback page by asking the server for records of type 2 and loading each returned url
 * into the web view. onCreate inflates the layout, then initButton binds the title, the web view
 * and the back arrow. Only after that does getHelps send the request, so browser is already set
 * when the async callback calls loadUrl. The callback stores url and title in shared fields, and
 * it reports server or network errors with a toast.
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
import com.dalreria.park.model.SortInfo;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.MyWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页
 *
 */
public class SettingsFeedbackActivity extends BaseActivity {
	private MyWebView browser;
	private TextView tv_title;
	private String url=new String();
	private String title=new String();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_details);
		initButton();
		getHelps();
	}

	public void initButton() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
        browser = (MyWebView)findViewById(R.id.wv_url);
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
     * 得到助手信息
     */
	public void getHelps(){
	     // The request body is a MyJson serialised by Gson, holding one filter (type = 2) and one
	     // ascending sort on the sort field; it is sent as _json alongside opt=load and
	     // hdr=Advert.
	     ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
         FilterInfo filter = new FilterInfo();
         filter.setField("type");
         filter.setLogic("=");
         filter.setValue("2");
         filterList.add(filter);
         ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
         SortInfo sortInfo = new SortInfo();
         sortInfo.setField("sort");
         sortInfo.setSort("ASC");
         sortList.add(sortInfo);
         MyJson mj=new MyJson();
         mj.setFilterInfo(filterList);
         mj.setSortInfo(sortList);
         Gson gson = new Gson();
         String json = gson.toJson(mj);
         HashMap<String,Object> httpMap=new HashMap<String,Object>();      
         httpMap.put("opt","load");
         httpMap.put("hdr", "Advert");
         httpMap.put("_json",json);
         HttpClient httpClient=new HttpClient(this);
  		 httpClient.sendRequest(0, httpMap, new RequestCallBack<String>()
  		 {
  			@Override
  			public void onLoading(long total, long current,boolean isUploading) {
  			}
  			@Override
  			public void onSuccess(ResponseInfo<String> responseInfo) 
  			{
  				JSONObject jo;
  				try {
  					jo = new JSONObject(responseInfo.result);
  					// getString throws JSONException if success is absent, which falls into the
  					// catch below and shows the user nothing.
  					if (jo.getString("success").equals("true")) 
  					{
  						JSONArray data = jo.getJSONArray("data");
  						// Each record calls loadUrl in turn, so with several records the page ends
  						// on the last record's url; an empty data array leaves the web view blank.
  						for (int i = 0; i < data.length(); i++) 
  						{
  							JSONObject joPark = data.getJSONObject(i);
  							// optString yields an empty string instead of throwing when url or
  							// title is missing from a record.
  							url=joPark.optString("url");
  							title=joPark.optString("title");
  							browser.loadUrl(url);
  						}
  					}
  					else
  					{
  						// A reply without an exception key throws here and is only logged by the
  						// catch.
  						Toast.makeText(SettingsFeedbackActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
  				// Transport-level failures arrive here instead of in onSuccess, so one fixed
  				// network message covers them all.
  				Toast.makeText(SettingsFeedbackActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
  			}
  		 });
	}
}
