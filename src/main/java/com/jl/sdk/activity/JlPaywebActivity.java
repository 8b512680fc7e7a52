/*
 * Shows the checkout page given in the "url" extra inside a WebView with JavaScript and DOM
 * storage enabled. Wallet-app links are handed to the system instead of being loaded. The back
 * button steps through web history before closing. Every way of leaving returns RESULT_OK with the
 * close_pay text as the result.
 */
package com.jl.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jl.sdk.core.SdkConfig;

/**
 * 网页支付：打开收银台地址，支付 App 链接交给系统，离开时把结果返回支付界面
 */
public class JlPaywebActivity extends JlBaseActivity implements View.OnClickListener {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkConfig.getResId(this, "jl_userinfo", "layout"));
        findViewById(SdkConfig.getResId(this, "iphoneback", "id")).setOnClickListener(this);
        findViewById(SdkConfig.getResId(this, "ivclose", "id")).setOnClickListener(this);
        webView = (WebView) findViewById(SdkConfig.getResId(this, "webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                    } catch (Exception e) {
                        showMsg(e.getMessage());
                    }
                    return true;
                }
                // Any other URL is loaded by the WebView as usual.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // iphoneback goes back one page while there is history. With no history, and for ivclose,
        // the screen closes.
        if (v.getId() == SdkConfig.getResId(this, "iphoneback", "id") && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        // Overridden so every exit, including system back and the close buttons, hands the same
        // result to the caller.
        setResult(RESULT_OK, new Intent().putExtra("result", SdkConfig.getString(this, "close_pay")));
        super.finish();
    }
}
