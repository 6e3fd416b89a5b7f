/*
 * Shows which third-party accounts are bound to the logged-in user and lets the user bind a QQ
 * account. On create it wires the back button and three checkboxes, then loads the user's bindings
 * and ticks a checkbox for each returned type. Only after that load succeeds does a tick on the
 * first checkbox start a QQ login. A completed login hands the openid to BingThird, which sends an
 * update request and reports the result in a toast.
 */
package com.dalreria.park.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.dalreria.park.utils.QQBaseUiListener;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThirdBindActivity extends BaseActivity {

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	/**
	 * Stays false until getBingThird has applied the server's bindings, so the setChecked calls
	 * made while loading do not start a login; nothing resets it to false.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_third_bind);
		initButton();
		getBingThird();
	}

	@Override
	protected void onStart() {
		Context ctxContext = getApplicationContext();
		// Runs on every start, before super.onStart, so mQQAuth exists before any checkbox can be
		// ticked; these static fields are shared by all instances of this activity.
		mQQAppid = "YOUR_QQ_APP_ID";
		mQQAuth = QQAuth.createInstance(mQQAppid, ctxContext);

		mTencent = Tencent.createInstance(mQQAppid, this);
		super.onStart();
	}

	public void initButton() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserThirdBindActivity.this.finish();
			}
		});

		checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
		// Only checkBox1 gets a listener, so the other two boxes just display binding state.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 仅在已加载绑定状态后，勾选才触发 QQ 登录绑定
						if (isChecked && isChange) {
							onClickLogin();
						}
					}
				});

		
	}

	private Tencent mTencent;

	public static String mQQAppid;
	public static QQAuth mQQAuth;

	private void onClickLogin() {
		// Logging out an existing session first means every tick goes through a fresh QQ login
		// that yields a new token and openid.
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(this);
		}

		// This client is used only for its dialog, which covers the QQ login until one of the
		// three callbacks below dismisses it; the bind request later shows its own.
		final HttpClient httpClient = new HttpClient(this);
		httpClient.showProgressBar();

		IUiListener listener = new QQBaseUiListener(this) {
			@Override
			protected void doComplete(JSONObject values) {

				httpClient.cannelProgressBar();

				String token = values.optString("access_token");
				String signText = values.optString("openid");
				// "1" selects the QQ entry in BingThird's code-to-remark switch.
				BingThird("1", token, signText);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				httpClient.cannelProgressBar();
			}

			@Override
			public void onError(UiError e) {
				super.onError(e);
				httpClient.cannelProgressBar();
			}
		};
		mQQAuth.login(this, "all", listener);
	}

	// 绑定客户端
	public void BingThird(final String thirdCode, String token, String signText) {

		final String remark;
		// thirdCode must be a decimal integer string, or parseInt throws NumberFormatException; 1,
		// 2 and 3 map to QQ, Wechat and sinaWeibo, and any other number falls back to QQ, e.g. "7"
		// gives remark "QQ".
		switch (Integer.parseInt(thirdCode)) {
		case 1:
			remark = "QQ";
			break;
		case 2:
			remark = "Wechat";
			break;
		case 3:
			remark = "sinaWeibo";
			break;
		default:
			remark = "QQ";
			break;
		}

		// The request identifies the user by the logged-in id and the password stored under
		// PASSWORD, or an empty string if none is stored.
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client", thirdCode);
		map.put("signText", signText);
		map.put("remark", remark);

		// The binding goes in as a single map inside the data list, which Gson serialises together
		// with the user into the _json parameter.
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "OAuth2");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		// 0: GET
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// getString throws JSONException when success is missing; that is
							// caught below, and the dialog is still dismissed because
							// cannelProgressBar runs after the try.
							if (jo.getString("success").equals("true")) {

								Toast.makeText(UserThirdBindActivity.this,
										remark + "绑定成功！",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(UserThirdBindActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						httpClient.cannelProgressBar();

					}

					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						Toast.makeText(UserThirdBindActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void getBingThird() {
		User user = new User();
		user.setId(application.getLoginUser().getId());
		user.setPwd(sp.getString("PASSWORD", ""));

		// One filter, userId equal to the logged-in id, limits the load to this user's bindings.
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);

		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "OAuth2");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		// 0: GET
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {

									// optInt yields 0 when type is absent or not numeric, which
									// matches no case; types 1 to 3 tick the matching box, and no
									// box is ever unticked here.
									int type = data.getJSONObject(i).optInt(
											"type");
									switch (type) {
									case 1:
										checkBox1.setChecked(true);
										break;
									case 2:
										checkBox2.setChecked(true);
										break;
									case 3:
										checkBox3.setChecked(true);
										break;
									}

								}
								// Set after the loop so that ticking boxes from server data does
								// not call onClickLogin; if the load fails, isChange stays false
								// and ticking the first box does nothing.
								isChange = true;
							} else {
								Toast.makeText(UserThirdBindActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						httpClient.cannelProgressBar();
					}

					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						Toast.makeText(UserThirdBindActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
