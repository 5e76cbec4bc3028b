/*
 * Registers itself as the framework click listener and keeps the caller's listener aside, so each
 * click runs the caller's code first and then decides on a countdown. The countdown disables the
 * button and shows the remaining seconds with textAfter on each tick. On finish it restores
 * textBefore, and detaching from the window cancels it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button for asking a verification code: after a click whose listener called setWorkFlag(true)
 * it stays disabled and counts the seconds down ("59秒后重新获取"), then shows its first text
 * again.
 */
public class PbTimeButton extends Button implements View.OnClickListener {

	private String textBefore = "点击获取验证码";
	private String textAfter = "秒后重新获取";
	/**
	 * Countdown length in ms; the first label shows length / 1000 seconds.
	 */
	private long length = 60 * 1000;
	private boolean workFlag = false;
	private View.OnClickListener clickListener;
	private CountDownTimer timer;

	public PbTimeButton(Context context) {
		this(context, null);
	}

	public PbTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is used so that the override below doesn't store the button as the caller's
		// listener.
		super.setOnClickListener(this);
	}

	public PbTimeButton setTextBefore(String text) {
		textBefore = text;
		// During a countdown the new text waits until onFinish shows it.
		if (timer == null) {
			setText(text);
		}
		return this;
	}

	public PbTimeButton setTextAfter(String text) {
		textAfter = text;
		return this;
	}

	/** 倒计时长度(ms) */
	public PbTimeButton setLength(long length) {
		this.length = length;
		return this;
	}

	/**
	 * Whether the click being handled starts the countdown.
	 */
	public void setWorkFlag(boolean flag) {
		workFlag = flag;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// This button goes to the framework, and any other listener is kept to be called from
		// onClick, so callers can't replace the countdown logic.
		if (listener instanceof PbTimeButton) {
			super.setOnClickListener(listener);
		} else {
			clickListener = listener;
		}
	}

	@Override
	public void onClick(View v) {
		// Reset before each click, so a countdown starts only if this click's listener calls
		// setWorkFlag(true).
		workFlag = false;
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		if (workFlag) {
			startCountdown();
		}
	}

	private void startCountdown() {
		setEnabled(false);
		// Example: 60000 ms shows "60" plus textAfter at once; the ticks then show 59, 58 and so
		// on from millisUntilFinished / 1000.
		setText(length / 1000 + textAfter);
		timer = new CountDownTimer(length, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText(millisUntilFinished / 1000 + textAfter);
			}

			@Override
			public void onFinish() {
				// Clearing timer lets setTextBefore show its text at once again.
				timer = null;
				setEnabled(true);
				setText(textBefore);
			}
		};
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticks from changing a view that is no longer in a window.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}
}
