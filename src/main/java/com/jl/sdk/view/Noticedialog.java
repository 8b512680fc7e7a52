/*
 * Shows a dialog holding a JavaScript-enabled WebView that loads the given URL, with a back image
 * that reports "back" to a listener. The constructor inflates the layout and sets
 * SdkConfig.noticeShowing, and onCreate wires the views and loads the page. onClick and onStop
 * clear the flag again. The listener is static, so the latest dialog's listener is the one called,
 * and onStop sets it to null.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.utils.JsInterface;

public class Noticedialog extends Dialog implements View.OnClickListener {

	/**
	 * 上下文成员变量
	 * 控件成员变量
	 * 自定义接口回调监听类成员变量
	 */

	public Context context;

	/**
	 * Shared across instances: each constructor overwrites it.
	 */
	public static NoticeListener listener;

	public ImageView closeButton;

	public String url;
	public View contentView;

	public WebView webView;

	public Noticedialog(Context context, int theme,String url, NoticeListener listener) {
		super(context, theme);
		this.context = context;
		this.url = url;
		Noticedialog.listener = listener;
		// Set as soon as the dialog is built, before it is shown.
		SdkConfig.noticeShowing = true;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(SdkConfig.getResId(
				context, "jl_userinfo", "layout"), null);
	}

	@Override
	public void onClick(View v) {
		// The back image only notifies the listener; closing the dialog is left to that listener.
		listener.onClick("back");
		SdkConfig.noticeShowing = false;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);

		//返回键
		closeButton = (ImageView) this.findViewById(SdkConfig.getResId(
				context, "iphoneback", "id"));
		closeButton.setOnClickListener(this);

		//webview
		webView = (WebView) this.findViewById(SdkConfig.getResId(context,"webview","id"));
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// 关闭缩放控件
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// Exposes a JsInterface to the page's scripts under the name AndroidWebView.
		webView.addJavascriptInterface(new JsInterface(context),"AndroidWebView");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(url);
	}

	// 返回键、点击外部关闭时同样复位
	@Override
	public void onStop() {
		super.onStop();
		SdkConfig.noticeShowing = false;
		listener = null;
	}

	public interface NoticeListener {
		public void onClick(String type);
	}
}
