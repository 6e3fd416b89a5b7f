/*
 * Lets the user change their user name after re-entering the password. initButton binds the two
 * fields and buttons, and submit calls UserNameUpdate. That method reads both fields into userPwd
 * and userName, checks them with validate, and sends an update request. On success the callback
 * reads userName again to update the cached login user and, when REMEMBERPWD is set, the stored
 * USER_NAME. userName must therefore keep the submitted value until the reply arrives.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改名称界面
 *
 */
public class UserNameUpdateActivity extends BaseActivity
{
	private EditText et_user_pwd,et_user_name;
	/**
	 * Copied from the text fields on each submit; the success callback relies on userName still
	 * holding that value.
	 */
	private String userPwd="";
	private String userName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_name_update);
		initButton();
	}
	
	public void initButton() 
	{
        et_user_pwd = (EditText)findViewById(R.id.user_pwd);
        et_user_name = (EditText)findViewById(R.id.user_name);
        
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserNameUpdate();			
			}
		});
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
	
	/**
	 * Returns true to mean the input is invalid. A blank password is reported first, so with both
	 * fields blank only the password toast shows; input of only whitespace counts as blank.
	 */
	private Boolean validate(String pwd,String name) {
		Boolean b=false;
		if (pwd==null||pwd.trim().equals("")) {
			b=true;
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else if (name==null||name.trim().equals("")) {
			b=true;
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();;
		}
		return b;
	}
	public void UserNameUpdate(){
		userPwd=et_user_pwd.getText().toString();
		userName=et_user_name.getText().toString();
		// Continues only when validate reports no problem; otherwise the toast from validate is
		// all the user sees.
		if(!validate(userPwd,userName)){
	           // Two User objects share the login id: user carries only the password and goes in
	           // the MyJson user slot, while user2 carries the new name inside the data list.
	           User user=new User();
	           user.setId(application.getLoginUser().getId());
	           user.setPwd(userPwd);
	           
	           User user2=new User();
	           user2.setId(application.getLoginUser().getId());
	           user2.setUserName(userName);
	           ArrayList <User> data=new ArrayList<User>();
	           data.add(user2);
	           
	           MyJson mj=new MyJson();
	           mj.setUser(user);
	           mj.setData(data);
	      
	           Gson gson = new Gson();
	           String json = gson.toJson(mj);
	           HashMap<String,Object> httpMap=new HashMap<String,Object>();      
	           // Sent as opt=update and hdr=Users, with the Gson-serialised MyJson in _json.
	           httpMap.put("opt","update");
	           httpMap.put("hdr", "Users");
	           httpMap.put("_json",json);
	           HttpClient httpClient=new HttpClient(this);
	    	   httpClient.sendRequest(1, httpMap, new RequestCallBack<String>()
	    	   {
	    		@Override
	    		public void onLoading(long total, long current,boolean isUploading) {
	    		}
	    		@Override
	    		public void onSuccess(ResponseInfo<String> responseInfo) 
	    		{
	    			JSONObject jo;
	    			try {
	    				jo = new JSONObject(responseInfo.result);
	    				if (jo.getString("success").equals("true")) 
	    			    {
	    					// Mutates the cached login user in place and stores it back, so
	    					// UserInfoActivity shows the new name on its next onResume.
	    					User oldUser=application.getLoginUser();
	    					oldUser.setUserName(userName);
	    					application.setUser(oldUser);
	    					// USER_NAME is rewritten only when the REMEMBERPWD preference is true;
	    					// otherwise the saved name stays as before.
	    					if(sp.getBoolean("REMEMBERPWD", false))
			    	    	{
			    	    		SharedPreferences.Editor editor = sp.edit();
			    				editor.putString("USER_NAME", userName);
			    				editor.commit();
			    	    	}
	    					Toast.makeText(UserNameUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
	    			    	// Closes only after success; on a server error the screen stays open
	    			    	// with the entered values, so the user can retry.
	    			    	finish();
	    				}
	    				else
	    				{
	    					// The server's exception text is shown as is; a reply missing that key
	    					// throws and is only logged.
	    					Toast.makeText(UserNameUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
	    				}
	    			} catch (JSONException e) {
	    				// A malformed reply is only logged; no toast appears and the screen stays
	    				// open.
	    				e.printStackTrace();
	    			}
	    		}
	    		@Override
	    		public void onStart() {	
	    		}
	    		@Override
	    		public void onFailure(HttpException error, String msg) {
	    			// Transport failures show one fixed network message and leave the cached user
	    			// unchanged.
	    			Toast.makeText(UserNameUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
	    		}
	    	   });
		}
	}
}
