/*
 * Signs a user in, either with a name and password posted to the Users handler or through QQ,
 * WeChat or Weibo authorization, and then loads the user's parking state and cars. Every
 * successful login follows the same chain: store the user on application and in preferences, send
 * the push channel, then call getMyParkStatus, whose success calls getMyCars, which alone finishes
 * the screen. A QQ token that the OAuth2 login rejects goes to regByThird, and a successful
 * registration retries LoginByThird. The static _instance and QQ fields are overwritten on every
 * onCreate and onStart.
 */
package com.dalreria.park.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.utils.UtilQQ;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Public and static, so other classes can reach the screen; it keeps pointing at the last
	 * created instance until the next onCreate replaces it.
	 */
	public static LoginActivity _instance = null;
	private CheckBox cb_rememberpwd, cb_autologin;
	private EditText et_user_name, et_user_pwd;
	/**
	 * Hold the last typed values. sendChannelId reads pwd, so the third-party path overwrites it
	 * with the server's pwd before calling sendChannelId.
	 */
	private String userName = "", pwd = "";

	// 微信登录所需
	private static final String WEIXIN_SCOPE = "snsapi_userinfo";
	/**
	 * Sent as the state of the WeChat authorization request built in sendAuth.
	 */
	private static final String WEIXIN_STATE = "login_state";
	/**
	 * Message code that MessageHandler checks before the 0 and 1 codes used by the QQ profile
	 * path.
	 */
	private static final int WECHAT_MSG_LOGIN = 2;
	private IWXAPI api;

	// 新浪登录所需
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Set only in AuthListener.onComplete from the Bundle that the Weibo SSO flow returns.
	 */
	private Oauth2AccessToken mAccessToken;

	// QQ登录所需
	public static String mAppid;
	/**
	 * Static so that the static ready() can check the QQ session without an instance; both are
	 * recreated on every onStart.
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	private TextView mUserInfo;
	private UserInfo mInfo;
	private ImageView mUserLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_login);
		_instance = this;

		// 创建微信
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);

		// sina登录初始化
		mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Used only by the iv_sina click, which starts authorization with a new AuthListener.
		mSsoHandler = new SsoHandler(this, mAuthInfo);

		// Must run after setContentView, because every findViewById inside it needs the inflated
		// layout.
		initButton();

	}

	@Override
	protected void onStart() {
		// QQ登录初始化
		Context ctxContext = this.getApplicationContext();
		// Created before super.onStart and again on each start, so onClickLogin can call mQQAuth
		// without a null check once the screen is visible.
		mAppid = "QQ_APP_ID";
		mQQAuth = QQAuth.createInstance(mAppid, ctxContext);
		mTencent = Tencent.createInstance(mAppid, this);

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initButton() {
		// Built on the inherited looper; updateUserInfo posts codes 0 and 1 to it, including from
		// a background thread.
		messageHandler = new MessageHandler(looper);
		cb_rememberpwd = (CheckBox) findViewById(R.id.remember_pwd);
		cb_autologin = (CheckBox) findViewById(R.id.auto_login);
		et_user_name = (EditText) findViewById(R.id.user_name);
		et_user_pwd = (EditText) findViewById(R.id.user_pwd);
		// Restores the fields only when REMEMBERPWD is true and PHONE is not empty. The phone, not
		// USER_NAME, fills the name field. For example, REMEMBERPWD true with PHONE "" leaves both
		// fields blank.
		if (sp.getBoolean("REMEMBERPWD", false) && !sp.getString("PHONE", "").equals("")) {
			cb_rememberpwd.setChecked(true);
			et_user_name.setText(sp.getString("PHONE", ""));
			et_user_pwd.setText(sp.getString("PASSWORD", ""));
			et_user_pwd.requestFocus();
			// An extra lastActivity of 1 keeps the restored phone but blanks the password, so the
			// user must type it again. A missing extra reads as 0 and keeps the password.
			if (getIntent() != null && getIntent().getIntExtra("lastActivity", 0) == 1) {
				et_user_pwd.setText("");

			}
		}

		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login();
			}
		});

		TextView register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

				startActivity(intent);
			}

		});
		TextView tv_forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		tv_forgetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);

				startActivity(intent);
			}

		});
		ImageView iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts the QQ flow in onClickLogin, which ends in LoginByThird with client code
				// "1".
				onClickLogin();
			}
		});

		ImageView iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
		iv_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sends the WeChat request through api; no method here receives its result.
				sendAuth();
			}
		});

		ImageView iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSsoHandler.authorize(new AuthListener());
			}
		});
		// These two views are filled only by MessageHandler codes 0 and 1.
		mUserInfo = (TextView) findViewById(R.id.user_nickname);
		mUserLogo = (ImageView) findViewById(R.id.user_logo);
	}

	/**
	 * Returns true when the input is invalid, so callers proceed on false. The name is checked
	 * first, so with both fields empty only the name toast shows. Whitespace counts as empty: "  "
	 * gives true, but valid values are sent untrimmed.
	 */
	private Boolean validate(String user_code, String password) {
		Boolean b = false;
		if (user_code == null || user_code.trim().equals("")) {
			b = true;
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
		} else if (password == null || password.trim().equals("")) {
			b = true;
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	/*
	 * 登录方法
	 */
	public void Login() {
		userName = et_user_name.getText().toString();
		pwd = et_user_pwd.getText().toString();
		if (!validate(userName, pwd)) {
			User user = new User();
			user.setUserName(userName);
			user.setPwd(pwd);
			MyJson mj = new MyJson();
			mj.setUser(user);
			Gson gson = new Gson();
			// Gson serializes the MyJson wrapper holding the User, and the result goes out as the
			// _json form value next to opt login and hdr Users.
			String json = gson.toJson(mj);
			HashMap<String, Object> httpMap = new HashMap<String, Object>();
			httpMap.put("opt", "login");
			httpMap.put("hdr", "Users");
			httpMap.put("_json", json);
			final HttpClient httpClient = new HttpClient(this);
			httpClient.sendRequest(1, httpMap, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getString("success").equals("true")) {
							// Only the first record is used. An empty data array throws here, so
							// nothing is stored and the user stays on this screen.
							JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
							User user = new User();
							user.setId(joPark.getInt("id"));
							user.setUserName(joPark.optString("userName"));
							user.setPhone(joPark.optString("phone"));
							// The dotted key is looked up as one flat key name. optString yields
							// "" when it is absent.
							user.setAttachmentPath(joPark.optString("headImg_attachment.attachmentPath"));

							application.setUser(user);
							application.setLogin(true);
							SharedPreferences.Editor editor = sp.edit();

							// REMEMBERPWD and AUTO_LOGIN are always written true; the checkbox
							// states are never read.
							editor.putBoolean("REMEMBERPWD", true);
							editor.putInt("USER_ID", joPark.getInt("id"));
							// getString here, unlike the optString calls above, throws on a
							// missing userName or phone. That happens after setLogin(true) but
							// before commit, so the request chain below is skipped.
							editor.putString("USER_NAME", joPark.getString("userName"));
							editor.putString("PASSWORD", pwd);
							editor.putString("PHONE", joPark.getString("phone"));
							editor.putString("PATH", joPark.optString("headImg_attachment.attachmentPath"));
							editor.putBoolean("AUTO_LOGIN", true);

							// commit writes synchronously, so the preferences are stored before
							// the follow-up requests start.
							editor.commit();
							// Runs before getMyParkStatus because it reads
							// application.getLoginUser(), which was set just above. The two
							// requests are not ordered against each other, and only the
							// park-status chain can finish the screen.
							sendChannelId(application.getPushChannel());
							getMyParkStatus();

						} else {
							Toast.makeText(LoginActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sends the push channel for the logged-in user as one map in data, with client fixed at 3.
	 * The User built from the id and the pwd field goes alongside it. A server error is only shown
	 * as a toast and is not retried. No progress bar is shown, because onStart is empty.
	 */
	public void sendChannelId(String channelId) {
		User user = new User();
		// Needs application.getLoginUser() to be set already, which is why both login paths call
		// setUser first.
		user.setId(application.getLoginUser().getId());
		user.setPwd(pwd);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", application.getLoginUser().getId());
		map.put("channel", channelId);
		map.put("client", 3);
		ArrayList<Object> data = new ArrayList<Object>();
		data.add(map);
		MyJson mj = new MyJson();
		mj.setUser(user);
		mj.setData(data);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "update");
		httpMap.put("hdr", "Users");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (!jo.getString("success").equals("true")) {
						Toast.makeText(LoginActivity.this,
								jo.getString("exception"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the Spaces records whose destineUserId equals the login id, sent as a string filter
	 * value (id 42 becomes "42"). It copies the first record into a ParkingLot and stores it,
	 * together with status, code text and booking time, on application.
	 */
	public void getMyParkStatus() {

		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();

		FilterInfo filter = new FilterInfo();
		filter.setField("destineUserId");
		filter.setLogic("=");
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Spaces");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						// An empty array means no space is tied to the user. Application park
						// state is left as it was, but getMyCars still runs.
						if (data.length() != 0) {

							JSONObject joPark = data.getJSONObject(0);
							ParkingLot pLot = new ParkingLot();
							// Every getInt, getDouble and getString here throws on a missing key.
							// Such a throw skips getMyCars, so the screen stays open after a
							// partly built record.
							pLot.setId(joPark.getInt("lotId.id"));
							pLot.setSpaceId(joPark.getInt("id"));
							pLot.setName(joPark.getString("lotId.name"));
							pLot.setAddress(joPark.getString("lotId.address"));
							pLot.setCarNumber(joPark.optString("carNumber"));
							pLot.setLat(joPark.getDouble("lat"));
							pLot.setLng(joPark.getDouble("lng"));
							// The server's double price is narrowed to float.
							pLot.setPrice((float) joPark.getDouble("price"));
							pLot.setIpsNum(joPark.getInt("lotId.ipsNum"));
							pLot.setIplNum(joPark.getInt("lotId.iplNum"));
							pLot.setIpsRemainNum(joPark.getInt("lotId.ipsRemainNum"));
							pLot.setIplRemainNum(joPark.getInt("lotId.iplRemainNum"));
							pLot.setType(joPark.getInt("type.id"));
							pLot.setNatureId(joPark.getInt("lotId.nature.id"));
							pLot.setNatureName(joPark.optString("lotId.nature.nature"));
							pLot.setGateway(joPark.optString("gateway"));
							int statusId = joPark.getInt("status.id");
							joPark.optString("code");
							String codeText = joPark.optString("codeText");
							String destineTime = joPark.optString("destineTime");
							String ipCode;
							// A type.id of 1 takes ipsCode, and any other value takes iplCode; for
							// example, type.id 2 gives iplCode.
							if (joPark.getInt("type.id") == 1) {
								ipCode = joPark.optString("ipsCode");
							} else {
								ipCode = joPark.optString("iplCode");
							}
							pLot.setIpCode(ipCode);
							// All four values are stored together only after the whole record has
							// parsed. setSpaceId receives codeText, not the numeric id already put
							// on pLot.
							application.setParkStatus(statusId);
							application.setParkingLot(pLot);
							application.setSpaceId(codeText);
							application.setDestineTime(destineTime);
						}
						// Runs for both an empty and a non-empty result. A server error skips it,
						// so the login screen stays open.
						getMyCars();
					} else {
						Toast.makeText(LoginActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the MyCar records whose userId equals the login id and stores only their count on
	 * application.
	 */
	public void getMyCars() {

		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();

		FilterInfo filter = new FilterInfo();
		filter.setField("userId");
		filter.setLogic("=");
		filter.setValue("" + application.getLoginUser().getId());
		filterList.add(filter);
		MyJson mj = new MyJson();
		mj.setFilterInfo(filterList);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "load");
		httpMap.put("hdr", "MyCar");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						application.setCarNum(data.length());
						// With zero cars, MyCarSubmitActivity is started before finish, so the
						// user lands on the car form. Otherwise finish returns to whatever screen
						// opened this one.
						if (data.length() == 0) {
							Intent intent = new Intent(LoginActivity.this, MyCarSubmitActivity.class);
							startActivity(intent);
						}
						// The only finish in the login chain. A failure at any earlier step leaves
						// the user on this screen.
						finish();
					} else {
						Toast.makeText(LoginActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Applies the QQ profile results to the views on the handler's looper. Code 0 carries the
	 * profile JSONObject for the nickname, code 1 carries a Bitmap for the logo, and any other
	 * code goes to BaseHandler.
	 */
	class MessageHandler extends BaseHandler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WECHAT_MSG_LOGIN:
				break;
			case 0:
				// Assumes code 0 always carries a JSONObject, as updateUserInfo posts. Any other
				// object would throw ClassCastException.
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						mUserInfo.setVisibility(android.view.View.VISIBLE);
						mUserInfo.setText(response.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 1:
				// May be null, because updateUserInfo still posts code 1 when reading the image
				// URL fails.
				Bitmap bitmap = (Bitmap) msg.obj;
				mUserLogo.setImageBitmap(bitmap);
				mUserLogo.setVisibility(android.view.View.VISIBLE);
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Adapts the QQ IUiListener. onComplete casts the response to JSONObject and hands it to
	 * doComplete, which subclasses override. Error and cancel show a toast and dismiss the UtilQQ
	 * dialog; the subclass in onClickLogin calls these through super and then cancels its own
	 * progress bar.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			UtilQQ.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			UtilQQ.dismissDialog();
		}

		@Override
		public void onCancel() {
			UtilQQ.toastMessage(LoginActivity.this, "onCancel: ");
			UtilQQ.dismissDialog();
		}
	}

	/**
	 * With a valid QQ session, it asks for the profile and posts it as code 0, then downloads the
	 * avatar on a new thread and posts it as code 1. Without a valid session, it clears and hides
	 * the nickname and logo views. Profile errors and cancels are ignored.
	 */
	private void updateUserInfo() {
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					messageHandler.PosMessage(0, response);
					// The image fetch runs off the callback thread, and its result goes back
					// through messageHandler rather than touching the views directly.
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// The check is for figureurl, but the read is figureurl_qq_2. If the
							// second key is missing, the JSONException is swallowed and a null
							// bitmap is posted.
							if (json.has("figureurl")) {
								Bitmap bitmap = null;
								try {
									bitmap = UtilQQ.getbitmap(json.getString("figureurl_qq_2"));
								} catch (JSONException e) {

								}
								messageHandler.PosMessage(1, bitmap);
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			mUserInfo.setText("");
			mUserInfo.setVisibility(android.view.View.GONE);
			mUserLogo.setVisibility(android.view.View.GONE);
		}
	}

	private void onClickLogin() {
		// 已登录时先退出，再重新授权
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(this);
		}
		// The progress bar is shown before the SDK login and is cancelled in each of the three
		// listener outcomes, so it never stays up after the SDK answers.
		final HttpClient httpClient = new HttpClient(this);
		httpClient.showProgressBar();

		@SuppressWarnings("deprecation")
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				httpClient.cannelProgressBar();
				// optString gives "" for a missing access_token or openid, and that empty value is
				// still sent to LoginByThird.
				String token = values.optString("access_token");
				String signText = values.optString("openid");
				// 登录验证QQ信息
				LoginByThird("1", token, signText);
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
		// Requests the all scope. The listener's doComplete then receives the token JSON.
		mQQAuth.login(this, "all", listener);

	}

	/**
	 * Static check usable without an instance. It returns false with no toast before any onStart
	 * has created mQQAuth, and shows a toast when the session is invalid or the open id is null.
	 */
	public static boolean ready(Context context) {
		if (mQQAuth == null) {
			return false;
		}
		boolean ready = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
		if (!ready)
			Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		return ready;
	}

	/**
	 * 第三方登录
	 */
	public void LoginByThird(String thirdCode, String token, String signText) {
		// Sends the third-party client code, token and open id as the User to the OAuth2 handler
		// with opt login. Success runs the same storing and request chain as Login. Any other
		// answer hands the same three values to regByThird, so a first-time QQ user goes login,
		// reg, login again.
		User user = new User();
		user.setClient(thirdCode);
		user.setToken(token);
		user.setSignText(signText);
		MyJson mj = new MyJson();
		mj.setUser(user);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "login");
		httpMap.put("hdr", "OAuth2");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						User user = new User();
						user.setId(joPark.getInt("id"));
						user.setUserName(joPark.optString("userName"));
						user.setPhone(joPark.optString("phone"));
						user.setAttachmentPath(
								joPark.optString("headImg_attachment.attachmentPath"));

						application.setUser(user);
						application.setLogin(true);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("REMEMBERPWD", true);
						editor.putInt("USER_ID",
								joPark.getInt("id"));
						editor.putString("USER_NAME",
								joPark.optString("userName"));
						editor.putString("PASSWORD",
								joPark.optString("pwd"));
						editor.putString("PHONE",
								joPark.optString("phone"));
						editor.putString(
								"PATH",
								joPark.optString("headImg_attachment.attachmentPath"));
						editor.putBoolean("AUTO_LOGIN", true);

						editor.commit();
						// Set before sendChannelId, because that method sends the pwd field.
						pwd = joPark.optString("pwd");
						sendChannelId(application.getPushChannel());
						getMyParkStatus();
					}else {
						// Any success value other than "true" leads to registration with no toast,
						// whatever the reason for the failure.
						regByThird(thirdCode,token,signText);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cancels the bar shown in onStart; the registration request that may follow shows
				// none of its own.
				httpClient.cannelProgressBar();

			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();

			}

		});

	}

	/**
	 * 第三方账号注册
	 */
	public void regByThird(String thirdCode, String token, String signText) {
		// Derives the remark from the client code: "2" gives Wechat, "3" gives sinaWeibo, and
		// anything else, such as "1", keeps QQ. A non-numeric code throws NumberFormatException
		// before any request is sent.
		String remark="QQ";
		switch (Integer.parseInt(thirdCode)) {
		case 2:
			remark="Wechat";
			break;
		case 3:
			remark="sinaWeibo";
			break;

		default:
			break;
		}
		User user = new User();
		user.setClient(thirdCode);
		user.setToken(token);
		user.setSignText(signText);
		user.setRemark(remark);
		MyJson mj = new MyJson();
		mj.setUser(user);
		Gson gson = new Gson();
		String json = gson.toJson(mj);
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpMap.put("opt", "reg");
		httpMap.put("hdr", "OAuth2");
		httpMap.put("_json", json);
		final HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// On failure, only the server's exception text is shown. On success,
					// LoginByThird runs again with the same three values, so the new account goes
					// through the full login chain.
					if (!jo.getString("success").equals("true")) {
						Toast.makeText(LoginActivity.this, jo.getString("exception"),
								Toast.LENGTH_SHORT).show();
					} else {
						// 注册成功后用同一账号登录
						LoginByThird(thirdCode, token, signText);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "当前网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void sendAuth() {
		// Builds the WeChat authorization request with the userinfo scope and the fixed state, and
		// sends it through the api created in onCreate.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = WEIXIN_SCOPE;
		req.state = WEIXIN_STATE;
		api.sendReq(req);
	}

	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Parses the token from the Bundle. A valid session shows the token in a toast. An invalid
		 * one reads the code entry from the Bundle and adds it to the failure message only when it
		 * is non-empty.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			String phoneNum = mAccessToken.getPhoneNum();
			if (mAccessToken.isSessionValid()) {

				Toast.makeText(LoginActivity.this, "授权成功" + String.valueOf(mAccessToken), Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

}
