/*
 * Shows a result message with a confirm button and reports "close" to its listener when the button
 * is pressed or when a 3-second countdown ends. The countdown starts in the constructor, so it
 * runs from creation even before show. The dialog never dismisses itself and leaves that to the
 * listener.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jl.sdk.core.SdkConfig;

public class ResultDialog extends Dialog implements View.OnClickListener {

	/**
	 * 上下文成员变量
	 * 控件成员变量
	 * 自定义接口回调监听类成员变量
	 * 定时器成员变量
	 */

	public Context context;

	public ResultCountdown countdown;

	public ResultListener listener;

	public Button confirmButton;

	public String message;

	public View contentView;

	public TextView resultText;
	public boolean isShown;

	public ResultDialog(Context context, int theme,String message, ResultListener listener) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.listener = listener;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(SdkConfig.getResId(
				context, "jl_recharge_result", "layout"), null);
		// 3000 ms in total with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
		countdown = new ResultCountdown(3000, 1000);
		countdown.start();
	}

	@Override
	public void onClick(View v) {
		// Cancelling first stops the countdown from sending a second close after the button press.
		countdown.cancel();
		listener.onClick("close");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);

		//confirm button
		confirmButton = (Button) this.findViewById(SdkConfig.getResId(
				context, "resultbutton", "id"));
		confirmButton.setOnClickListener(this);

		//信息
		resultText = (TextView) this.findViewById(SdkConfig.getResId(context, "result", "id"));
		resultText.setText(message);
	}


	/*
	 * 计时器
	 */
	public class ResultCountdown extends CountDownTimer {

		public ResultCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			listener.onClick("close");
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	public interface ResultListener {
		public void onClick(String type);
	}
}
