/*
 * Lists notices fetched from the server and opens a detail screen for the tapped one. onCreate
 * binds the views, then calls getNotice, which posts a Notice load request and fills items and the
 * adapter in onSuccess. The user is attached to the request only when someone is logged in. The
 * item click handler reads from items by position and copies every field into extras for
 * NoticeDetailsActivity, which can then show the notice without another request. Pull-to-refresh
 * calls the same loader.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.adapter.NoticeAdapter;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.Notice;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
	private NoticeAdapter adapter;
	private List<Notice> items = new ArrayList<Notice>();
	
	RefreshableView refreshableView;
	
	private ListView listIncidents = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		initButton();
		
		getNotice(1);
	}

	public void initButton() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	// Reloads and ends the pull indicator at once; the list changes only when the
            	// asynchronous response arrives.
            	getNotice(1);
                refreshableView.finishRefreshing();
            }
        }, 0);
        
		listIncidents = (ListView) findViewById(R.id.view_incidents);
		listIncidents.setDivider(null); 
		listIncidents.setDividerHeight(10);
		
		adapter = new NoticeAdapter(this);
		
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int positions, long id) {
				Intent intent = new Intent();
				intent.setClass(NoticeActivity.this, NoticeDetailsActivity.class);
				Bundle bundle = new Bundle();
				// id and typeId go as ints; the string fields are prefixed with the empty string,
				// which turns a null field into the text null instead of storing null.
				bundle.putInt("id", items.get(positions).getId());
				bundle.putInt("typeId", items.get(positions).getTypeId());
				bundle.putString("title", ""+items.get(positions).getTitle());
				bundle.putString("content", ""+items.get(positions).getContent());
				bundle.putString("time", ""+items.get(positions).getTime());
				bundle.putString("url", ""+items.get(positions).getUrl());
				bundle.putString("info", ""+items.get(positions).getInfo());
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Without a logged-in user the user field is left unset, so the request carries neither user
	 * nor filter.
	 */
	public void getNotice(int typeId){
		MyJson mj = new MyJson();
    	
    	User user = new User();
    	if(application.getLoginUser()!=null){
	    	user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			mj.setUser(user);
    	}
    	
    	Gson gson = new Gson();
		String json = gson.toJson(mj);
		
    	HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Notice");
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
						// Clears the adapter's rows before refilling them from this response.
						adapter.removeItems();
						for(int i=0; i < data.length(); i++){
							JSONObject joPark = data.getJSONObject(i);
							
							Notice notice = new Notice();
							// getInt, unlike optString, throws when id or type.id is missing or
							// not a number; that aborts the whole parse and shows the network
							// toast, so one such row stops the list from updating.
							notice.setId(joPark.getInt("id"));
							notice.setTitle(joPark.optString("title"));
							notice.setContent(joPark.optString("content"));
							notice.setTime(joPark.optString("time"));
							// Dotted keys are looked up literally as flat names, not as nested
							// objects.
							notice.setTypeId(joPark.getInt("type.id"));
							notice.setTypeName(joPark.optString("type.noticeType"));
							notice.setUrl(joPark.optString("url"));
							notice.setInfo(joPark.optString("info"));
							
							items.add(notice);
						}
						adapter.setListItems(items);
						// Attaching the adapter here means the list is empty until the first
						// successful load.
						listIncidents.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(NoticeActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NoticeActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(NoticeActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
