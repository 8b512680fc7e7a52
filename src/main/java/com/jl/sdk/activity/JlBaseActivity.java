/*
 * Base activity for SDK screens; holds an appId and shows short toasts.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.widget.Toast;

public class JlBaseActivity extends Activity {
    public int appId;

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
