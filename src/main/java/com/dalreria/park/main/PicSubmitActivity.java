/*
 * Lets the user pick one image, reads its bytes and sends them Base64-encoded as an add request on
 * Attachment. On success it returns the new attachment's id and path to the caller. The picker
 * result reaches onActivityResult, which calls upload, and the response calls onUploaded, which
 * subclasses can override.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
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
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片并上传为附件；返回 img（附件地址）与 imgId（附件 id）
 *
 */
public class PicSubmitActivity extends BaseActivity {
	protected ImageView iv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_pic_update);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		// picId 1 and any other non-zero value choose one of two titles; 0 or a missing extra
		// keeps the layout's title.
		int picId = getIntent().getIntExtra("picId", 0);
		if (picId != 0)
			((TextView) findViewById(R.id.tv_title)).setText(picId == 1 ? "产权证或租赁合同照片" : "身份证照片");
		findViewById(R.id.btn_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than a completed pick for request 1 that carries a content Uri is
		// ignored.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads the whole file into memory in 8 KB chunks; read returns -1 at the end, which
			// ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			// The last path segment is used as the file name only if it contains a dot; a bare id
			// such as 42 becomes pic.jpg.
			String name = uri.getLastPathSegment();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			upload(name != null && name.contains(".") ? name : "pic.jpg", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			// A failure while opening or reading ends in a toast, and nothing is uploaded.
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void upload(String fileName, String content) {
		User user = new User();
		// The request carries the logged-in user's id and the password saved in userInfo, which is
		// empty when none is saved.
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fileName", fileName);
		map.put("content", content);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "add");
		httpMap.put("hdr", "Attachment");
		httpMap.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(1, httpMap, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						// Only the first returned row is read; its id is required, and a missing
						// attachmentPath gives an empty string.
						JSONObject joPic = jo.getJSONArray("data").getJSONObject(0);
						onUploaded(joPic.getInt("id"), joPic.optString("attachmentPath"));
					} else {
						Toast.makeText(PicSubmitActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PicSubmitActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 上传成功：返回附件地址与 id */
	protected void onUploaded(int id, String path) {
		setResult(RESULT_OK, new Intent().putExtra("img", path).putExtra("imgId", id));
		finish();
	}
}
