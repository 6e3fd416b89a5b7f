/*
 * Shows one notice: its title in a text view, and its url, or failing that its content, in a
 * MyWebView. The notice comes from one of two sources. Usually the intent extras filled by
 * NoticeActivity are shown at once. When the extras carry pushType 2, only the id is taken, and
 * getNotice fetches the record with an id = filter before setViews runs in the callback. The
 * fields hold whichever source was used and setViews reads them, so they must be set before it is
 * called.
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

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends BaseActivity {
	
	/**
	 * Defaults stay in place until initButton reads the extras; id is the only field both paths
	 * need.
	 */
	private int id = 0;
	private int typeId = 0;
	private String title = "";
	private String content = "";
	private String time = "";
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_details);
		initButton();
	}

	public void initButton() {
		Bundle bundle = getIntent().getExtras();
		//getExtras()得到intent所附带的额外数据
		id = bundle.getInt("id");
		// Bundle.getInt returns 0 for a missing key, so any launch without pushType takes the
		// extras path.
		if(bundle.getInt("pushType")==2){
			getNotice();
		}else{
			typeId = bundle.getInt("typeId");
			title = bundle.getString("title");
			content = bundle.getString("content");
			time = bundle.getString("time");
			url = bundle.getString("url");
			setViews();
		}
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void setViews(){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		MyWebView browser = (MyWebView)findViewById(R.id.wv_url);
		// When url is empty, content is passed to loadUrl in its place; for example, a notice with
		// no url key in the server record reaches here with url empty (optString gives an empty
		// string and NoticeActivity keeps it) and loads its content.
		if(!url.equals("")){
			browser.loadUrl(url);
		}else{
			browser.loadUrl(content);
		}
	}
	
	/**
	 * Fetches a single notice by id, attaching the user only when one is logged in, and reads the
	 * first element of data; an empty array throws and shows the network toast.
	 */
	public void getNotice(){
		MyJson mj = new MyJson();
    	
    	User user = new User();
    	if(application.getLoginUser()!=null){
	    	user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			mj.setUser(user);
    	}
		
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("id");
		filter.setLogic("=");
		filter.setValue(""+id);
		filterList.add(filter);
		
		mj.setFilterInfo(filterList);
		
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
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						title = joPark.optString("title");
						content = joPark.optString("content");
						time = joPark.optString("time");
						url = joPark.optString("url");
						
						// setViews runs only after the fields are filled from the response; until
						// then the screen keeps the layout's defaults.
						setViews();
					}else{
						Toast.makeText(NoticeDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NoticeDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(NoticeDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
