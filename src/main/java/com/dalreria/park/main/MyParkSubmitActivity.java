/*
 * Collects a new parking lot's name, address, code, ID number and two photos, then submits them as
 * an "add" request for handler "MySpaces". Each photo row opens PicSubmitActivity for a result,
 * and onActivityResult stores the returned image id and shows the picture in that row. spaceSubmit
 * checks the fields and photos in a fixed order and sends nothing until all pass. On success the
 * screen closes; otherwise the server's exception text or a network message is shown.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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

public class MyParkSubmitActivity extends BaseActivity{
	
	EditText et_name;
	EditText et_address;
	EditText et_code;
	EditText et_idNum;
	LinearLayout add_pic1;
	LinearLayout add_pic2;
	/**
	 * Image ids returned from PicSubmitActivity, where 0 means no photo yet and blocks submission;
	 * request code 2 fills cardImgId and request code 1 fills proveImgId.
	 */
	int cardImgId = 0;
	int proveImgId = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_submit);
		initButton();
	}
	
	public void initButton() {
		et_name = (EditText)findViewById(R.id.name);
		et_address = (EditText)findViewById(R.id.address);
		et_code = (EditText)findViewById(R.id.code);
		et_idNum = (EditText)findViewById(R.id.idNum);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MyParkSubmitActivity.this.finish();
			}
		});
		Button btn_submit = (Button)findViewById(R.id.submit);
		btn_submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				spaceSubmit();
			}
		});
		
		// 图片上传
		add_pic1 = (LinearLayout)findViewById(R.id.add_pic1);
		add_pic1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyParkSubmitActivity.this,PicSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("picId", 1);
				intent.putExtras(bundle);
				// Request code 1 and picId 1 pair this row with proveImgId in onActivityResult,
				// while add_pic2 uses 2 for cardImgId.
				startActivityForResult(intent,1);
			}
		});
		add_pic2 = (LinearLayout)findViewById(R.id.add_pic2);
		add_pic2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyParkSubmitActivity.this,PicSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("picId", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent,2);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 产权证或租赁合同照片
		if(requestCode == 1 && resultCode == RESULT_OK){
			String img = data.getStringExtra("img");
			// If the result carries no "imgId", 2 is stored, which is nonzero and so counts as a
			// provided photo.
			proveImgId = data.getIntExtra("imgId", 2);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// The image at the returned "img" location is drawn into the layout row itself.
			bitmapUtils.display(add_pic1, img);
		}
		// 身份证照片
		if(requestCode == 2 && resultCode == RESULT_OK){
			String img = data.getStringExtra("img");
			cardImgId = data.getIntExtra("imgId", 2);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(add_pic2, img);
		}
		
	}
	
	public void spaceSubmit(){
		
		// 判断空
		if(et_name.getText() == null || et_name.getText().toString().equals("")){
			Toast.makeText(this, "停车场名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_address.getText() == null || et_address.getText().toString().equals("")){
			Toast.makeText(this, "停车场地址不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_idNum.getText() == null || et_idNum.getText().toString().equals("")){
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
		}else if(cardImgId == 0){
			Toast.makeText(this, "请提供权利人身份证照片", Toast.LENGTH_SHORT).show();
		}else if(proveImgId == 0){
			Toast.makeText(this, "请提供产权证或者租赁合同照片", Toast.LENGTH_SHORT).show();
		}else{
			//封装user信息
			User user = new User();
			user.setId(application.getLoginUser().getId());
			user.setPwd(sp.getString("PASSWORD", ""));
			
			//封装请求_json数据
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name",et_name.getText().toString());
			map.put("address",et_address.getText().toString());
			map.put("code",et_code.getText().toString());
			map.put("idNum",et_idNum.getText().toString());
			map.put("idImg",cardImgId);
			map.put("proveImg",proveImgId);
			// remark is always this fixed text; the image ids go as ints and the text fields as
			// strings.
			map.put("remark","备注");
		
			//json传送对象
			ArrayList<Object> data = new ArrayList<Object>();
			data.add(map);
			MyJson mj = new MyJson();
			mj.setUser(user);
			mj.setData(data);
			Gson gson = new Gson();
			String json = gson.toJson(mj);
			
			//封装请求内容httpmap
			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "add");
			httpMap.put("hdr", "MySpaces");
			httpMap.put("_json", json);
			
			//发送请求，回调处理
			HttpClient httpClient = new HttpClient(this);
			httpClient.sendRequest(1, httpMap, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if(jo.getString("success").equals("true")){
							//success
							Toast.makeText(MyParkSubmitActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
							MyParkSubmitActivity.this.finish();							
						}else{
							Toast.makeText(MyParkSubmitActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON, or lacks "success", gets the same message as a
						// network failure.
						Toast.makeText(MyParkSubmitActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MyParkSubmitActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
