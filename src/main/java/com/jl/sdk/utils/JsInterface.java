/*
 * Bridges scripts in a WebView page to the app; each annotated method is callable from JavaScript
 * and acts through the constructor's context, which the closing methods cast to the hosting
 * Activity. It saves account details, opens URLs and the user-info screen, and on a user switch
 * notifies the registered listener and clears login state.
 */
package com.jl.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jl.sdk.core.AccountStore;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.view.Noticedialog;

public class JsInterface{
    public Context mContext;
    public AccountStore mAccountStore;
    public JsInterface(Context context) {
        this.mContext = context;
        mAccountStore = new AccountStore(mContext);

    }
    @android.webkit.JavascriptInterface
    public void JavaScriptSavepassword(String username, String password, String uid){
        // Written in order: the local AccountStore, the shared SdkConfig state, then saveUserToSd.
        mAccountStore.saveAccount(username, password, uid);
        SdkConfig.saveAccount(username, password, uid);
        JLApi.saveUserToSd(mContext);
    }

    @android.webkit.JavascriptInterface
    public void JavaScriptToJumppassword(){
        Intent intent= new Intent();
        intent.putExtra("url",SdkConfig.passwordUrl);
        intent.setClass(mContext, JlUserinfoActivity.class);
        mContext.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void JavaScriptToJumpLogin(){
        // While a notice is showing and its listener is set, the request goes to that listener as
        // "close" instead of finishing the Activity.
        if (SdkConfig.noticeShowing && Noticedialog.listener != null){
            Noticedialog.listener.onClick("close");
        }else
        if (this.mContext != null){
            ((Activity)this.mContext).finish();
        }
    }

    @android.webkit.JavascriptInterface
    public void JavascriptToDown(String url){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        mContext.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void JavaScriptClose(){
        if (mContext != null){
            // Cleared before finishing so code reading webViewOpen sees the page as closed.
            SdkConfig.webViewOpen = false;
            ((Activity)mContext).finish();
        }
    }


    @android.webkit.JavascriptInterface
    public void JavascriptGoToout(String url){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        mContext.startActivity(intent);
    }
    @android.webkit.JavascriptInterface
    public void JavascriptSwitchUser(){
        if (SdkConfig.forbidSwitch){
            Toast.makeText(mContext,SdkConfig.getString(mContext,"no_switch"),Toast.LENGTH_LONG).show();
        }else {
            if (JLApi.userlistenerinfo!=null){
                // Auto-login is disabled before the listener is told, then loggedIn is cleared and
                // the float destroyed; with loggedIn false, showFloat will not recreate it.
                SdkConfig.autoLoginEnabled = false;
                JLApi.userlistenerinfo.onLogout("logout");
                SdkConfig.loggedIn = false;
                FloatManager.destroyFloat();
                ((Activity)mContext).finish();
            }else {
                // With no registered user listener nothing is switched; only a message appears.
                Toast.makeText(mContext,SdkConfig.getString(mContext,"realize_switch"),Toast.LENGTH_LONG).show();
            }
        }
    }
}
