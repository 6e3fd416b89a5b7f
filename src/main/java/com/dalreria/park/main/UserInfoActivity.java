/*
 * Shows the logged-in user's profile and sends each row to its own editing screen. Name, phone and
 * avatar are read from application.getLoginUser() in onResume rather than onCreate, so values
 * changed on the child screens appear on return. The static _instance exposes the live activity to
 * other classes from onCreate until onDestroy clears it. The exit button clears the login state in
 * the application and the AUTO_LOGIN preference before closing.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dalreria.park.R;
import com.dalreria.park.view.CircleImageView;

/**
 * 用户信息界面
 *
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static UserInfoActivity _instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.users_info);
		UserInfoActivity._instance=this;
		initButton();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TextView tv_user_name=(TextView)findViewById(R.id.user_name);
		// Requires a logged-in user, because getLoginUser() is dereferenced here and below without
		// a null check.
		tv_user_name.setText(application.getLoginUser().getUserName());
		TextView tv_phone=(TextView)findViewById(R.id.phone);
		String phone=application.getLoginUser().getPhone();
		if(phone!=null&&!phone.equals("")){
			// Masks the middle four digits of an 11-digit number, so 13812345678 becomes
			// 138xxxx5678; substring(7, 11) needs at least 11 characters.
			tv_phone.setText(phone.substring(0, 3)+"xxxx"+phone.substring(7, 11));
		}
		CircleImageView  iv_pic =(CircleImageView )findViewById(R.id.pic);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
		// An empty attachment path keeps the layout's default picture, and the 2-pixel border is
		// only applied when a picture is loaded.
		if (!application.getLoginUser().getAttachmentPath().equals(""))
		{
			iv_pic.setBorderWidth(2);
			bitmapUtils.display(iv_pic, application.getLoginUser().getAttachmentPath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁时释放静态引用
		_instance = null;
	}

	public void initButton() {
		LinearLayout ll_user_pic = (LinearLayout)findViewById(R.id.ll_user_pic);
		ll_user_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this,UserPicUpdateActivity.class);
				startActivity(intent);	
			}
		});
		
		LinearLayout ll_user_name = (LinearLayout)findViewById(R.id.ll_user_name);
		ll_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this,UserNameUpdateActivity.class);
				startActivity(intent);	
			}
		});
		
		LinearLayout ll_pwd_update = (LinearLayout)findViewById(R.id.ll_pwd_update);
		ll_pwd_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this,UserPwdUpdateActivity.class);
				startActivity(intent);	
			}
		});
		
		LinearLayout ll_phone_update = (LinearLayout)findViewById(R.id.ll_phone_update);
		ll_phone_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this,UserPhoneUpdateActivity.class);
				startActivity(intent);	
			}
		});
		
		LinearLayout ll_bind = (LinearLayout)findViewById(R.id.ll_bind);
		ll_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, SettingsBindActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout ll_third = (LinearLayout)findViewById(R.id.ll_third);
		ll_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, UserThirdBindActivity.class);
				startActivity(intent);
			}
		});
		Button  btn_exit= (Button)findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Resets the login flag, the user and the park status (to 0) in the application
				// before writing the preference.
				application.setLogin(false);
				application.setUser(null);
				application.setParkStatus(0);
				// commit writes synchronously, so AUTO_LOGIN is stored as false before the screen
				// closes.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("AUTO_LOGIN", false);
				editor.commit();
				// finish closes only this screen; the other activities in the stack remain.
				finish();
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
}
