/*
 * Drives a resend TextView from CountDownTimer's tick and finish callbacks.
 */
package cn.zenbelix.yy.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：计时中显示剩余秒数且不可点，结束后显示 finishText 并恢复可点
 */
public class SmsCountDownTimer extends CountDownTimer {
	private TextView tv;
	private String finishText;

	public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView tv, String finishText) {
		super(millisInFuture, countDownInterval);
		this.tv = tv;
		this.finishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Disabled again on each tick, so the view cannot be clicked until onFinish.
		tv.setEnabled(false);
		// Whole seconds rounded down: 59400 ms left shows 59.
		tv.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		tv.setText(finishText);
		tv.setEnabled(true);
	}
}
