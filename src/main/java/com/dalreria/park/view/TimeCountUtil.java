/*
 * Countdown for a button: each tick disables it and shows the seconds left, and onFinish restores
 * the text captured at construction and enables it again.
 */
package com.dalreria.park.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复 */
public class TimeCountUtil extends CountDownTimer {
	private Button mButton;
	private CharSequence mText;

	public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mText = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		// This rounds up: 4001 ms gives (4001 + 999) / 1000 = 5, and 4000 ms gives 4.
		mButton.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		mButton.setText(mText);
		mButton.setEnabled(true);
	}
}
