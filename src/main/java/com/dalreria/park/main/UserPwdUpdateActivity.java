/*
 * Changes the logged-in user's password. pwdUpdate reads the three fields, runs validate, and
 * sends a Users update only when validate returns null. In that update, user carries the old
 * password and data carries a second User with the new one. On success the new password replaces
 * PASSWORD in preferences, so later requests built from it, such as the avatar update, keep
 * working, and the screen closes; on any failure it stays open for another try.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

/**
 * 用户修改密码界面
 *
 */
public class UserPwdUpdateActivity extends BaseActivity {
	private EditText et_old, et_new, et_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_pwd_update);
		et_old = (EditText) findViewById(R.id.user_pwd_old);
		et_new = (EditText) findViewById(R.id.user_pwd_new);
		et_confirm = (EditText) findViewById(R.id.user_pwd_confirm);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pwdUpdate();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Returns the message of the first rule that fails, or null when all pass; checks run in the
	 * order empty, length 6 to 15 inclusive, confirm match, old password. For example, new "abc12"
	 * with a different confirm reports the length rule, since that fails first, and no request is
	 * sent.
	 */
	private String validate(String oldPwd, String newPwd, String confirm) {
		if (oldPwd.equals("") || newPwd.equals(""))
			return "密码不能为空！";
		if (newPwd.length() < 6 || newPwd.length() > 15)
			return "密码必须是6-15位！";
		if (!newPwd.equals(confirm))
			return "两次输入的密码不一致！";
		// The old password is compared locally with the stored one before any network call, so a
		// wrong entry never reaches the server.
		if (!oldPwd.equals(sp.getString("PASSWORD", "")))
			return "原密码错误！";
		return null;
	}

	public void pwdUpdate() {
		String oldPwd = et_old.getText().toString();
		final String newPwd = et_new.getText().toString();
		String error = validate(oldPwd, newPwd, et_confirm.getText().toString());
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(oldPwd);
		User user2 = new User();
		user2.setId(application.getLoginUser().getId());
		user2.setPwd(newPwd);
		ArrayList<User> data = new ArrayList<User>();
		data.add(user2);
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
						// newPwd is final so this callback can store it once the server accepts
						// the change.
						sp.edit().putString("PASSWORD", newPwd).commit();
						Toast.makeText(UserPwdUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(UserPwdUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UserPwdUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
