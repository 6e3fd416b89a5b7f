/*
 * Shows the registration agreement in a full-screen web view with no title bar, loading one fixed
 * remote page, and closes itself when the back image is tapped, returning to whichever screen
 * started it.
 */
package com.dalreria.park.guide;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalreria.park.R;
import com.dalreria.park.main.BaseActivity;
import com.dalreria.park.view.MyWebView;

public class AgreementActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.users_agreement);
		
		MyWebView wv_agree = (MyWebView) findViewById(R.id.wv_agree);
		wv_agree.loadUrl("http://m.app.example/RegisterProvision.html");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}

}
