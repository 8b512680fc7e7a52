/*
 * Login screen that shows JlUserLoginFragment in the kycontent container of the jl_login layout.
 */
package com.jl.sdk.activity;

import android.os.Bundle;

import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.fragment.JlUserLoginFragment;

/**
 * 登录界面：在 kycontent 中显示登录、注册各 Fragment
 */
public class JlLoginActivity extends JlBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkConfig.getResId(this, "jl_login", "layout"));
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(SdkConfig.getResId(this, "kycontent", "id"), new JlUserLoginFragment())
                    .commit();
        }
    }
}
