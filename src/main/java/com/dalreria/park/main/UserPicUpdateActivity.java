/*
 * Lets the logged-in user change their avatar: it shows the current one and, when the inherited
 * onUploaded hook delivers an uploaded attachment's id and path, sends a Users update that sets
 * headImg to that id. The request's user carries the user's id and stored password, and data holds
 * one map of id and headImg. Only after the server reports success are the in-memory login user,
 * the PATH preference and iv_pic changed, so a refused or failed request leaves the old avatar in
 * place everywhere.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像：上传图片后把附件设为用户头像
 *
 */
public class UserPicUpdateActivity extends PicSubmitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!application.getLoginUser().getAttachmentPath().equals(""))
			new BitmapUtils(this).display(iv_pic, application.getLoginUser().getAttachmentPath());
	}

	@Override
	protected void onUploaded(int id, final String path) {
		User user = new User();
		user.setId(application.getLoginUser().getId());
		// The password is read from the PASSWORD preference, which UserPwdUpdateActivity rewrites
		// after a successful change, so this keeps matching the server.
		user.setPwd(sp.getString("PASSWORD", ""));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", application.getLoginUser().getId());
		map.put("headImg", id);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "Users");
		httpMap.put("_json", new Gson().toJson(mj));
		new HttpClient(this).sendRequest(1, httpMap, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						// path is final so this callback can use it; these three steps keep the
						// session, the stored preference and the view showing the same picture.
						application.getLoginUser().setAttachmentPath(path);
						sp.edit().putString("PATH", path).commit();
						new BitmapUtils(UserPicUpdateActivity.this).display(iv_pic, path);
						Toast.makeText(UserPicUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserPicUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UserPicUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
