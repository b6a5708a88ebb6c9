/*
 * Turns a TextView into a one-minute countdown, driven by a Handler on the thread that builds the
 * view. startTimer saves the label, disables the view and schedules mTick each second. Each tick
 * lowers mSecondsLeft. At zero, stopTimer puts back the saved label and enables the view again.
 */
package com.veltanex.nanyang.feas.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;

/**
 * 获取验证码按钮：startTimer() 后倒计时 60 秒，显示剩余秒数且不可点击，结束后恢复原文字
 */
public class TimeButtons extends TextView {

	private static final int TOTAL_SECONDS = 60;

	private final Handler mHandler = new Handler();
	private CharSequence mOriginalText;
	private int mSecondsLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Counting down from 60, the 60th tick reaches 0 and stops, so the last number shown
			// is 1 and the label returns after about 60 seconds.
			mSecondsLeft--;
			if (mSecondsLeft > 0) {
				setText(getContext().getString(R.string.time_buttons_countdown, mSecondsLeft));
				mHandler.postDelayed(this, 1000);
			} else {
				stopTimer();
			}
		}
	};

	public TimeButtons(Context context) {
		super(context);
	}

	public TimeButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始倒计时
	 */
	public void startTimer() {
		// While a countdown runs, a repeat call does nothing, so the saved label is never replaced
		// by countdown text.
		if (mSecondsLeft > 0) {
			return;
		}
		mOriginalText = getText();
		mSecondsLeft = TOTAL_SECONDS;
		setEnabled(false);
		setText(getContext().getString(R.string.time_buttons_countdown, mSecondsLeft));
		mHandler.postDelayed(mTick, 1000);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mTick);
		mSecondsLeft = 0;
		if (mOriginalText != null) {
			setText(mOriginalText);
		}
		setEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending tick keeps the handler from updating a view that has left its
		// window.
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
