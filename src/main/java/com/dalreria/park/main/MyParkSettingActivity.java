/*
 * Shows one parking space handed over by the launching screen and deletes it on request. onCreate
 * builds the view, initButton reads the space's id and address from the intent extras, and the
 * delete button calls deletePark. deletePark sends a "del" request for handler "Spaces" and closes
 * the screen only when the server reports success.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkSettingActivity extends BaseActivity{
	
	/**
	 * Space id from the "id" extra; Bundle.getInt gives 0 when the extra is absent, and that 0 is
	 * then sent as the id to delete.
	 */
	private int id;
	private String address;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_setting);
		initButton();
	}
	
	public void initButton() {
		Bundle bundle = getIntent().getExtras();
		// getExtras must not be null here, so the launching intent has to carry a bundle.
		id = bundle.getInt("id");
		address = bundle.getString("address");
		TextView tv_name = (TextView)findViewById(R.id.name);
		tv_name.setText(address);
		Button btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				deletePark();
			}
		});		
	}
	
	public void deletePark(){
		//封装user信息
		User user = new User();
		user.setId(application.getLoginUser().getId());
		// Password is read from the stored "PASSWORD" preference, or is an empty string when none
		// is saved.
		user.setPwd(sp.getString("PASSWORD", ""));		
		//封装请求_json数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id",id);
		//json传送对象
		ArrayList<Object> data = new ArrayList<Object>();
		// The body is a MyJson with the user and a one-element list holding {"id": id}, serialized
		// by Gson into the _json field.
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		//封装请求内容httpmap
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "del");
		httpMap.put("hdr", "Spaces");
		httpMap.put("_json", json);
		//发送请求，回调处理
		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Success is the string "true"; any other value shows the server's "exception"
					// text and keeps the screen open.
					if(jo.getString("success").equals("true")){
						//success
						Toast.makeText(MyParkSettingActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
						MyParkSettingActivity.this.finish();
						
					}else{
						Toast.makeText(MyParkSettingActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks "success", is only logged and the user
					// sees no message.
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyParkSettingActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
