/*
 * Shows the submitted details of a parking-space application from the intent extras, with a masked
 * id number and two remote images, and lets the user withdraw it. The delete button opens a
 * confirmation dialog. Confirming calls deletePark, which sends a del request to the MySpaces
 * handler and closes the screen when the reply reports success.
 */
package com.dalreria.park.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * 我的车位详情
 */
public class MyParkNoPassActivity extends BaseActivity {

	/**
	 * Set from the "id" extra in initButton and sent as the id to delete; it stays 0 if the extra
	 * is absent.
	 */
	int spaceId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_park_nopass);
		initButton();
	}

	public void initButton() {

		// The intent must carry extras, and idNum must not be null, because its length is read
		// below.
		Bundle bundle = this.getIntent().getExtras();
		spaceId = bundle.getInt("id");
		String name = bundle.getString("name");
		String address = bundle.getString("address");
		String idNum = bundle.getString("idNum");
		String codeText = bundle.getString("codeText");
		String code = bundle.getString("code");
		String idImg = bundle.getString("idImg");
		String proveImg = bundle.getString("proveImg");

		TextView tv_lotName = (TextView) findViewById(R.id.lotname);
		tv_lotName.setText(name);

		TextView tv_address = (TextView) findViewById(R.id.address);
		tv_address.setText(address);

		TextView tv_code = (TextView) findViewById(R.id.code);
		tv_code.setText(code);

		// 证件号中间8位打码显示
		TextView tv_idNum = (TextView) findViewById(R.id.idNum);
		// For values of 15 or more characters, the eight characters at indexes 6 to 13 become
		// "xxxxxxxx". replace swaps every occurrence of that substring, so a repeat elsewhere is
		// masked too. Shorter values are shown unmasked.
		if(idNum.length()>=15){
			String str =  idNum.substring(6, 14);
			tv_idNum.setText(idNum.replace(str,"xxxxxxxx"));
		}else{
			tv_idNum.setText(idNum);
		}

		// One BitmapUtils instance loads both remote images, idImg and proveImg, into their
		// layouts.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		LinearLayout ll_add_pic1 = (LinearLayout) findViewById(R.id.add_pic1);
		bitmapUtils.display(ll_add_pic1, idImg);

		LinearLayout ll_add_pic2 = (LinearLayout) findViewById(R.id.add_pic2);
		bitmapUtils.display(ll_add_pic2, proveImg);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button btn_delete = (Button) findViewById(R.id.delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletion happens only after the user confirms in this dialog; cancelling just
				// closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(MyParkNoPassActivity.this);
				builder.setMessage("确认取消申请？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deletePark();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

	}

	/**
	 * 删除车位
	 */
	public void deletePark() {

		// The user part holds the caller's id and saved password, and data is a one-element list
		// such as [{"id": spaceId}].
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("id",spaceId);

		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt","del");
		httpMap.put("hdr","MySpaces");
		httpMap.put("_json",json);

		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if(jo.getString("success").equals("true")){
								Toast.makeText(MyParkNoPassActivity.this, "取消成功!", Toast.LENGTH_SHORT).show();
								// On success the screen closes, because the application it shows
								// no longer exists.
								finish();
							}else{
								Toast.makeText(MyParkNoPassActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that cannot be parsed also shows the network-error
							// message, just as a transport failure does.
							Toast.makeText(MyParkNoPassActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyParkNoPassActivity.this,"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}

}
