/*
 * Runs the phone-number sign-up screen: it requests an SMS verification code, validates the form,
 * and posts a "reg" request to the "Users" handler as Gson-serialised JSON. A successful
 * registration starts a chain of calls. It stores the returned user in the application and
 * SharedPreferences, sends the push channel id to the server, and loads the user's cars. It then
 * either opens the car-entry screen or simply closes the login and register screens. The phone,
 * code and password fields are shared by the click handlers and the asynchronous callbacks, which
 * read them after the request returns.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalreria.park.R;
import com.dalreria.park.guide.AgreementActivity;
import com.dalreria.park.model.FilterInfo;
import com.dalreria.park.model.MyJson;
import com.dalreria.park.model.User;
import com.dalreria.park.net.HttpClient;
import com.dalreria.park.view.TimeCountUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 *
 */
public class RegisterActivity extends BaseActivity{

    /**
     * 手机号码
     */
    private EditText et_phone;
    /**
     * 验证码
     */
    private EditText et_sign_text;
    /**
     * 用户密码
     *
     */
    private EditText et_user_pwd;
    /**
     * 用户密码确认
     *
     */
    private EditText et_user_pwd_conf;
    /**
     * 验证码计时器
     */
    private TimeCountUtil timeCountUtil;
    /**
     * 手机号码
     */
    private String phone = "";
    /**
     * 验证码
     */
    private String signText = "";
    /**
     * 用户密码
     *
     */
    private String pwd = "";
    /**
     * 用户密码确认
     *
     */
    private String pwdConf = "";

    /**
     * Hides the title bar before inflating the layout, because requestWindowFeature must be called
     * before setContentView. After that, it wires the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.users_register);
        initButton();
    }

    /**
     * Looks up the four inputs and attaches listeners. The views must exist after setContentView,
     * or the casts and later getText calls would fail.
     */
    public void initButton(){
        et_phone = (EditText) findViewById(R.id.phone);
        et_sign_text = (EditText) findViewById(R.id.sign_text);
        et_user_pwd = (EditText) findViewById(R.id.user_pwd);
        et_user_pwd_conf = (EditText) findViewById(R.id.user_pwd_confirm);
        Button btn_getcode = (Button) findViewById(R.id.btn_getcode);
        // Counts down for 60000 ms in 1000 ms steps, which gives 60 ticks, and drives btn_getcode
        // while it runs.
        timeCountUtil =  new TimeCountUtil(RegisterActivity.this,60000L, 1000L, btn_getcode);
        btn_getcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                phone = et_phone.getText().toString();
                // validatePhone returns true when the number is rejected, so the negation means
                // the countdown starts only for an accepted number. getSignText then reads and
                // checks the field again.
                if(!validatePhone(phone)){
                    timeCountUtil.start();
                    getSignText();
                }
            }
        });
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                register();
            }
        });
        TextView tv_agreement = (TextView) findViewById(R.id.agreement);
        tv_agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterActivity.this,AgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 手机号码验证
     *
     */
    private Boolean validatePhone(String phone){
        // Returns true on rejection and shows a toast. The check is emptiness after trimming, then
        // an untrimmed length of exactly 11. A 10-character entry fails with the second message; "
        // " fails with the first.
        Boolean b;
        if(phone == null || phone.trim().equals("")){
            Toast.makeText(RegisterActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
            b = true;
        }else if(phone.length() != 11){
            Toast.makeText(RegisterActivity.this, "手机号码错误！", Toast.LENGTH_SHORT).show();
            b = true;
        }
        else{
            b = false;
        }
        return b;
    }

    /**
     * 获取验证码
     *
     */
    public void getSignText(){
        // Rereads the field rather than trusting the listener's copy, so the method also works
        // when called on its own.
        phone = et_phone.getText().toString();
        if(validatePhone(phone)) return;
        /* 组装成要提交的对象 */
        User user = new User();
        /* 手机号码 */
        user.setPhone(phone);
        /* 用户密码 */
        user.setPwd("-1");
        /* 验证码 */
        user.setSignText("-1");

        // Uses the same opt/hdr pair as register. The payload differs only in carrying "-1" for
        // both password and code.
        MyJson mj = new MyJson();
        mj.setUser(user);
        Gson gson = new Gson();
        String json = gson.toJson(mj);
        /* 将要请求的参数放到map中 */
        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        httpMap.put("opt", "reg");
        httpMap.put("hdr", "Users");
        httpMap.put("_json", json);

        HttpClient httpClient = new HttpClient(RegisterActivity.this);
        // Runs asynchronously. The countdown has already started, so every failure path below has
        // to stop it again.
        httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // The server replies with a "success" string field. Any value other than
                    // "true" is treated as an error, and the "exception" text is shown.
                    if (jo.getString("success").equals("true")) {
                        Toast.makeText(RegisterActivity.this, "获取成功！", Toast.LENGTH_SHORT).show();
                    }else{
                        String exception = jo.getString("exception");
                        Toast.makeText(RegisterActivity.this, exception, Toast.LENGTH_SHORT).show();
                        // Calls onFinish directly before cancel, so the finish handling runs at
                        // once rather than after the remaining ticks; cancel then stops further
                        // ticks.
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not JSON, or lacks "success", ends the countdown the same
                    // way a server error does.
                    timeCountUtil.onFinish();
                    timeCountUtil.cancel();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(RegisterActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                // A network failure also releases the button immediately.
                timeCountUtil.onFinish();
                timeCountUtil.cancel();
            }
        });

    }

    /**
     * 验证
     *
     */
    private Boolean validate(String phone,String signText,String pwd,String pwdConf){
        // Returns true on the first failing rule in this order: phone empty, phone length not 11,
        // code empty, password empty, password length outside 6–15, then confirmation mismatch.
        // Only one toast appears per attempt. For example, "abc12" (5 characters) fails the length
        // rule. Six spaces fail the empty rule, because that check trims.
        Boolean b;
        if(phone == null || phone.trim().equals("")){
            Toast.makeText(RegisterActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
            b=true;
        }else if(phone.length() != 11){
            Toast.makeText(RegisterActivity.this, "手机号码错误！", Toast.LENGTH_SHORT).show();
            b = true;
        }else if(signText == null || signText.trim().equals("")){
            Toast.makeText(RegisterActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            b=true;
        }else if(pwd == null || pwd.trim().equals("")){
            Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            b=true;
        }else if(pwd.length()<6 || pwd.length()>15){
            Toast.makeText(RegisterActivity.this, "密码必须是6-15位！", Toast.LENGTH_SHORT).show();
            b=true;
        }else if(!pwd.equals(pwdConf)){
            Toast.makeText(RegisterActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            b=true;
        }else{
            b=false;
        }
        return b;
    }

    /**
     * Copies all four inputs into the fields first; the success callback and sendChannelId later
     * read pwd from there.
     */
    public void register(){
        phone = et_phone.getText().toString();
        signText = et_sign_text.getText().toString();
        pwd = et_user_pwd.getText().toString();
        pwdConf = et_user_pwd_conf.getText().toString();
        if(validate(phone,signText,pwd,pwdConf)){
            return;
        }
        /* 组装成要提交的对象 */
        User user = new User();
        /* 手机号码 */
        user.setPhone(phone);
        /* 用户密码 */
        user.setPwd(pwd);
        /* 验证码 */
        user.setSignText(signText);

        MyJson mj = new MyJson();
        mj.setUser(user);
        Gson gson = new Gson();
        String json = gson.toJson(mj);
        /* 将要请求的参数放到map中 */
        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        httpMap.put("opt", "reg");
        httpMap.put("hdr", "Users");
        httpMap.put("_json", json);

        HttpClient httpClient = new HttpClient(RegisterActivity.this);
        httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try
                {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // The success toast is shown before the reply is parsed. If "data" or "id" is
                    // missing, the resulting JSONException is only printed, and nothing else
                    // happens.
                    if (jo.getString("success").equals("true")) {
                        Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                        JSONArray data = jo.getJSONArray("data");
                        // Only the first element of "data" is read, as the new user record.
                        JSONObject joPark = data.getJSONObject(0);
                        User user = new User();
                        user.setId(joPark.getInt("id"));
                        user.setUserName(joPark.optString("userName"));
                        user.setPhone(joPark.optString("phone"));
                        // Reads the key literally as "headImg_attachment.attachmentPath" with
                        // optString, so a missing key gives "" instead of throwing. The
                        // getInt/getString calls in this block do throw on missing keys.
                        user.setAttachmentPath(joPark.optString("headImg_attachment.attachmentPath"));
                        // The user must be set here before sendChannelId and getMyCars run,
                        // because both read the id back through application.getLoginUser().
                        application.setUser(user);
                        application.setLogin(true);
                        // Writes the login state together with REMEMBERPWD and AUTO_LOGIN. commit
                        // writes synchronously and returns only when the preferences are saved.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("REMEMBERPWD", true);
                        editor.putInt("USER_ID", joPark.getInt("id"));
                        editor.putString("USER_NAME", joPark.getString("userName"));
                        editor.putString("PASSWORD", pwd);
                        editor.putString("PHONE", joPark.getString("phone"));
                        editor.putString("PATH", joPark.optString("headImg_attachment.attachmentPath"));
                        editor.putBoolean("AUTO_LOGIN", true);
                        editor.commit();
                        // Both follow-up requests start in parallel. Neither waits for the other,
                        // and only getMyCars closes the screens.
                        sendChannelId(application.getPushChannel());
                        getMyCars();
                    }else{
                        String exception = jo.getString("exception");
                        Toast.makeText(RegisterActivity.this, exception, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(RegisterActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends an "update" to "Users" with the user id and pwd in the user part. A one-element data
     * list carries id, channel and client 3.
     */
    public void sendChannelId(String channelId) {

        /* 组装成要提交的对象 */
        User user = new User();
        user.setId(application.getLoginUser().getId());
        user.setPwd(pwd);

        //渠道号ChannelId实体
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("id",application.getLoginUser().getId());
        map.put("channel",channelId);
        //Android为3
        map.put("client",3);

        ArrayList<Object> data = new ArrayList<Object>();
        data.add(map);

        MyJson mj = new MyJson();
        mj.setUser(user);
        mj.setData(data);
        Gson gson = new Gson();
        String json = gson.toJson(mj);
        /* 将要请求的参数放到map中 */
        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        httpMap.put("opt", "update");
        httpMap.put("hdr", "Users");
        httpMap.put("_json", json);

        HttpClient httpClient = new HttpClient(RegisterActivity.this);
        httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // Only failures are reported; a successful update is silent.
                    if (!jo.getString("success").equals("true")) {
                        Toast.makeText(RegisterActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(RegisterActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a single filter, userId = the logged-in id, sent as a string. For id 42 it is field
     * "userId", logic "=", value "42".
     */
    public void getMyCars(){
        /* 组装成要提交的对象 */
        /* 构建筛选条件 */
        ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
        FilterInfo filter = new FilterInfo();
        filter.setField("userId");
        filter.setLogic("=");
        filter.setValue(""+application.getLoginUser().getId());
        filterList.add(filter);
        MyJson mj = new MyJson();
        mj.setFilterInfo(filterList);
        Gson gson = new Gson();
        String json = gson.toJson(mj);
        /* 将要请求的参数放到map中 */
        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        httpMap.put("opt", "load");
        httpMap.put("hdr", "MyCar");
        httpMap.put("_json", json);
        HttpClient httpClient = new HttpClient(RegisterActivity.this);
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
                        // Records the number of returned cars in the application before deciding
                        // where to go.
                        application.setCarNum(data.length());
                        // With zero cars, it opens MyCarSubmitActivity before finishing the
                        // current screens, so the user lands on car entry. Otherwise it just
                        // returns past the closed screens.
                        if(data.length() == 0){
                            Intent intent = new Intent(RegisterActivity.this, MyCarSubmitActivity.class);
                            startActivity(intent);
                        }
                        // Closes the LoginActivity instance held in its static _instance field,
                        // then this screen, so neither remains on the back stack after sign-up.
                        LoginActivity._instance.finish();
                        RegisterActivity.this.finish();

                    }else{
                        // On a server error both screens stay open, and only the exception text is
                        // shown.
                        Toast.makeText(RegisterActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(RegisterActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
