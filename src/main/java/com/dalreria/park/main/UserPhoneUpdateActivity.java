/*
 * Changes the phone number on the logged-in user's account, after the user enters the current
 * password and a code texted to the new number. The get-code path matches the bind screen's: check
 * the number, start the countdown, send a "reg" request on "Users", and end the countdown early on
 * any failure. Submitting checks all three fields and sends an "update" on "Users". On success it
 * writes the new number into the cached login user and, when password remembering is on, into the
 * shared preferences under "PHONE", then closes the screen.
 */
package com.dalreria.park.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.TimeCountUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机号码
 */
public class UserPhoneUpdateActivity extends BaseActivity {

	private EditText et_user_pwd, et_phone, et_sign_text;
	private TimeCountUtil timeCountUtil;

	private String userPwd = "";
	private String phone = "";
	private String signText = "";

	/**
	 * Goes in the password slot of the code request. The bind screen sends "-4" there instead.
	 */
	private String FLAG_PWD = "-3";//密码标示
	private String FLAG_SIGNTEXT = "-1";// 验证码标示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_phone_update);
		initButton();
	}

	/**
	 * 初始化按钮（包括返回按钮）
	 */
	public void initButton() {
		et_user_pwd = (EditText) findViewById(R.id.user_pwd);
		et_phone = (EditText) findViewById(R.id.phone);
		et_sign_text = (EditText) findViewById(R.id.sign_text);

		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phoneUpdate();
			}
		});

		// 获取验证码
		Button btn_getcode = (Button) findViewById(R.id.btn_getcode);
		// Built with 60000 and 1000 around the get-code button. The request callbacks below run
		// its onFinish and cancel it whenever no code is confirmed.
		timeCountUtil = new TimeCountUtil(this, 60000, 1000, btn_getcode);
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取验证码
				phone = et_phone.getText().toString();
				// Returns true on rejection after showing a toast. Only an accepted number starts
				// the countdown and the request.
				if (!validatePhone(phone)) {
					timeCountUtil.start();
					getSignText();
				}
			}
		});

		// 返回
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 验证码入参校验
	 */
	private Boolean validatePhone(String phone) {
		// Returns true when the number is rejected. Blank or all-space input gets the empty
		// message. Any other length than 11 characters, spaces counted, gets the format message.
		Boolean b = false;
		// 手机号码
		if (phone == null || phone.trim().equals("")) {
			Toast.makeText(UserPhoneUpdateActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			b = true;
		} else if (phone.length() != 11) {// 验证手机号码格式
			Toast.makeText(UserPhoneUpdateActivity.this, "手机号码错误！", Toast.LENGTH_SHORT).show();
			b = true;
		}
		return b;
	}

	/**
	 * 获取验证码
	 */
	public void getSignText() {
		phone = et_phone.getText().toString();

		if (!validatePhone(phone)) {

			User user = new User();
			user.setPhone(phone);
			// A fixed flag string, not a password, goes in the password field while requesting the
			// code.
			user.setPwd(FLAG_PWD);
			user.setSignText(FLAG_SIGNTEXT);

			MyJson mj = new MyJson();
			mj.setUser(user);

			Gson gson = new Gson();
			String json = gson.toJson(mj);

			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "reg");
			httpMap.put("hdr", "Users");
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
						if (jo.getString("success").equals("true")) {
							Toast.makeText(UserPhoneUpdateActivity.this, "获取成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserPhoneUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							// Ends the countdown right away so another code can be requested after
							// a refusal.
							timeCountUtil.onFinish();
							timeCountUtil.cancel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						timeCountUtil.onFinish();
						timeCountUtil.cancel();
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					timeCountUtil.onFinish();
					timeCountUtil.cancel();
				}
			});
		}
	}

	/**
	 * 基本入参验证
	 */
	private Boolean validate(String pwd, String phone, String signText) {
		// Checks run in the order phone empty, phone length, code empty, password empty. Only the
		// first failure is toasted, and it alone decides the result.
		Boolean b = false;
		if (phone == null || phone.trim().equals("")) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			b = true;
		} else if (phone.length() != 11) {// 验证手机号码格式
			Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
			b = true;
		} else if (signText == null || signText.trim().equals("")) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			b = true;
		} else if (pwd == null || pwd.trim().equals("")) {// 验证登录密码
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			b = true;
		}
		return b;
	}

	/**
	 * 手机号码修改
	 */
	public void phoneUpdate() {
		userPwd = et_user_pwd.getText().toString();
		phone = et_phone.getText().toString();
		signText = et_sign_text.getText().toString();
		if (!validate(userPwd, phone, signText)) {
			// This first user carries the id and current password for the server to verify.
			User user = new User();
			user.setId(application.getLoginUser().getId());
			user.setPwd(userPwd);// 原密码、用来验证

			// This second user carries the same id with the new number and code. It is sent as the
			// only element of the data list.
			User user2 = new User();
			user2.setId(application.getLoginUser().getId());
			user2.setPhone(phone);
			user2.setSignText(signText);

			ArrayList<User> data = new ArrayList<>();
			data.add(user2);

			MyJson mj = new MyJson();
			mj.setUser(user);
			mj.setData(data);

			Gson gson = new Gson();
			String json = gson.toJson(mj);

			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "update");
			httpMap.put("hdr", "Users");
			httpMap.put("_json", json);
			HttpClient httpClient = new HttpClient(this);
			httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jo;
					try {
						jo = new JSONObject(responseInfo.result);
						if (jo.getString("success").equals("true")) {
							// 修改application里的用户数据
							User userOld = application.getLoginUser();
							userOld.setPhone(phone);
							application.setUser(userOld);

							// 若记住密码,更新sp
							if (sp.getBoolean("REMEMBERPWD", false)) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("PHONE", phone);
								editor.commit();
							}

							Toast.makeText(UserPhoneUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();

							finish();
						} else {
							Toast.makeText(UserPhoneUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply missing "success" or "exception" leaves the cached user unchanged.
						e.printStackTrace();
						// This is the same message as a network failure, so the user cannot tell a
						// broken reply from a lost connection.
						Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The callbacks on this path never touch the countdown, which keeps running
					// after a failed change.
					Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
