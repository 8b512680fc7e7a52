package com.jl.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.utils.JsInterface;

public class JlUserinfoActivity extends JlBaseActivity implements View.OnClickListener {

    public WebView mWebview;
    public String murl;
    public ImageView mBack;
    public ImageView mClose;

    private void initView() {
        mWebview = (WebView) findViewById(SdkConfig.getResId(this,"webview","id"));
        mBack = (ImageView) findViewById(SdkConfig.getResId(this,"iphoneback","id"));
        mBack.setOnClickListener(this);
        mClose = (ImageView) findViewById(SdkConfig.getResId(this,"ivclose","id"));
        mClose.setOnClickListener(this);
        // With lockNavigation both buttons start hidden. The close button appears again on the
        // first link handled in shouldOverrideUrlLoading.
        if (SdkConfig.lockNavigation){
            mBack.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
        }
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.getSettings().setSupportZoom(false);
        mWebview.getSettings().setSaveFormData(false);
        mWebview.getSettings().setSavePassword(false);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSupportZoom(false);
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setAllowFileAccess(false);
        // Exposes JsInterface to page script as window.AndroidWebView; JavaScript must be enabled
        // for the bridge to be reachable.
        mWebview.addJavascriptInterface(new JsInterface(JlUserinfoActivity.this), "AndroidWebView");//调用native的方法
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebview.requestFocus(View.FOCUS_DOWN);
        mWebview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Requests focus on press and release so page inputs can take the keyboard.
                // Returning false lets the WebView still handle the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//拒绝证书无效的页面
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SdkConfig.lockNavigation){
                    mClose.setVisibility(View.VISIBLE);
                }
                // The weixin pay scheme is parsed as an intent URI and started outside. It returns
                // true even if that fails, so the WebView never tries to load the scheme itself.
                if (url.startsWith("weixin://wap/pay")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        view.getContext().startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // 其他站点交给系统浏览器，不在带 native 接口的页面中打开
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(murl).getHost())) {
                    // Hosts are compared with TextUtils.equals, so two null hosts count as the
                    // same. A link whose host differs from murl's host is opened with ACTION_VIEW
                    // and consumed.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-host links fall through to the default, which lets the WebView load them.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.loadUrl(murl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkConfig.getResId(this,"jl_userinfo","layout"));
        murl = getIntent().getStringExtra("url");
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back button steps back in history and hides close. With no history it falls through
        // to finish like the close button, and other views are ignored.
        if (v.getId() == SdkConfig.getResId(this, "iphoneback", "id")) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                mClose.setVisibility(View.GONE);
                return;
            }
        } else if (v.getId() != SdkConfig.getResId(this, "ivclose", "id")) {
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through history first and is consumed under lockNavigation.
        // Otherwise it uses the default handling, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& SdkConfig.lockNavigation){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
