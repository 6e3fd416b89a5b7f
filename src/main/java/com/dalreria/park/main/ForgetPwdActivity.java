/*
 * Shows the password-recovery web page in a full-screen MyWebView, with a back icon that closes
 * the activity.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalreria.park.R;
import com.dalreria.park.view.MyWebView;

public class ForgetPwdActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.forget_password);
		MyWebView webView = (MyWebView) this.findViewById(R.id.wv);
		webView.loadUrl("http://m.parking.example/find-password.html");
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
