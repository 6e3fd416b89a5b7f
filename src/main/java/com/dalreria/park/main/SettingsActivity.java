/*
 * A settings menu whose three clickable items share one listener: feedback and about each open
 * their own screen, and the back icon closes this one.
 */
package com.dalreria.park.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalreria.park.R;

/**
 * 设置界面：意见反馈、关于
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.item_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The else branch covers iv_back, and it would close the screen for any other view given
		// this listener.
		if (v.getId() == R.id.ll_feedback)
			startActivity(new Intent(this, SettingsFeedbackActivity.class));
		else if (v.getId() == R.id.item_about)
			startActivity(new Intent(this, AboutActivity.class));
		else
			finish();
	}
}
