/*
 * Collects a password, an 11-character phone number and a texted code, then asks the server to
 * link that number to the logged-in user's account. The get-code button checks the number, starts
 * the countdown tied to it and sends a "reg" request on "Users"; a server rejection, an unreadable
 * reply or a network failure ends that countdown early. The submit button checks all three fields
 * and posts an "add" on "UsersLink" carrying the user id, the password, the number and the code,
 * and closes the screen on success. Each click re-reads the fields from the inputs.
 */
package com.dalreria.park.main;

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
 * Uses the same layout as the number-change screen. Submitting needs a logged-in user in the
 * application object, because its id is read there.
 */
public class UserPhoneBindActivity extends BaseActivity {
	private EditText et_user_pwd, et_phone, et_sign_text;
	private TimeCountUtil timeCountUtil;

	private String userPwd = "";
	private String phone = "";
	private String signText = "";

	/**
	 * Goes in the password slot of the code request. The change screen sends "-3" there in an
	 * otherwise identical request.
	 */
	private String FLAG_BIND_PWD = "-4";// 绑定时密码标示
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
				phoneBind();
			}
		});

		// 获取验证码
		Button btn_getcode = (Button) findViewById(R.id.btn_getcode);
		// Wraps the get-code button and is built with 60000 and 1000. It starts only after the
		// number passes validatePhone, and the callbacks in getSignText end it on every failure
		// path.
		timeCountUtil = new TimeCountUtil(this, 60000, 1000, btn_getcode);
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取验证码
				phone = et_phone.getText().toString();
				// validatePhone returns true on rejection, hence the negation. When it rejects, it
				// has already shown a toast, so the countdown is never started.
				if (!validatePhone(phone)) {
					timeCountUtil.start();
					// getSignText reads and checks the field again, so the request carries the
					// text in the field at that moment.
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
		// Starts as "accepted" and flips to true after the first failing check shows its toast.
		// The trim applies only to the empty test; the length test counts raw characters, spaces
		// included. For example, "12345" fails with the format toast, while any 11 characters
		// pass.
		Boolean b = false;
		// 手机号码
		if (phone == null || phone.trim().equals("")) {
			Toast.makeText(UserPhoneBindActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			b = true;
		} else if (phone.length() != 11) {// 验证手机号码格式
			Toast.makeText(UserPhoneBindActivity.this, "手机号码错误！", Toast.LENGTH_SHORT).show();
			b = true;
		}
		return b;
	}

	/**
	 * 获取验证码
	 */
	public void getSignText() {
		phone = et_phone.getText().toString();

		// A failing number returns without sending anything, so no callback runs.
		if (!validatePhone(phone)) {

			User user = new User();
			user.setPhone(phone);
			// No real password or code exists yet; both slots carry the fixed flag strings
			// instead.
			user.setPwd(FLAG_BIND_PWD);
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
						// Success shows a toast and leaves the countdown running.
						if (jo.getString("success").equals("true")) {
							Toast.makeText(UserPhoneBindActivity.this, "获取成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserPhoneBindActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
							// Runs the countdown's onFinish step and then cancels it, so the user
							// can ask for a code again without waiting.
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
					Toast.makeText(UserPhoneBindActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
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
		// Runs its checks in a fixed order: phone empty, phone length, code empty, password empty.
		// Only the first failure is toasted. With a valid 11-character number and an empty code,
		// the user sees only the code message, even if the password is also empty.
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
	 * 手机号码绑定
	 */
	public void phoneBind() {
		userPwd = et_user_pwd.getText().toString();
		phone = et_phone.getText().toString();
		signText = et_sign_text.getText().toString();
		if (!validate(userPwd, phone, signText)) {
			User user = new User();
			// The password goes with the account id so the server can check it before linking the
			// number.
			user.setId(application.getLoginUser().getId());
			user.setPwd(userPwd);// 原密码、用来验证

			// The number and code travel as the only element of the data list, as a map keyed
			// "linkPhone" and "signText".
			HashMap<String, Object> map = new HashMap<>();
			map.put("linkPhone", phone);
			map.put("signText", signText);
			ArrayList<Object> data = new ArrayList<>();
			data.add(map);

			MyJson mj = new MyJson();
			mj.setUser(user);
			mj.setData(data);

			Gson gson = new Gson();
			String json = gson.toJson(mj);

			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "add");
			httpMap.put("hdr", "UsersLink");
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
						// On success the screen closes without changing the cached login user.
						if (jo.getString("success").equals("true")) {
							Toast.makeText(UserPhoneBindActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();

							finish();
						} else {
							Toast.makeText(UserPhoneBindActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not JSON, or lacks the keys, is only logged: no toast
						// appears and the screen stays open.
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(UserPhoneBindActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
