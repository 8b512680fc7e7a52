/*
 * A themed dialog whose layout is inflated in the constructor and installed in onCreate, with the
 * cancel button wired to the dialog itself. Every click is passed unchanged to the caller's
 * CancelListener, which decides what cancelling does.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jl.sdk.core.SdkConfig;

public class AutiLoginDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public Button cancelButton;
    public View contentView;
    public CancelListener cancelListener;
    public AutiLoginDialog(Context context,int themeResId, CancelListener cancelListener){

        super(context,themeResId);
        this.context = context;
        this.cancelListener = cancelListener;
        // Layout and ids are resolved by name through SdkConfig.getResId.
        this.contentView = LayoutInflater.from(context).inflate(SdkConfig.getResId(context,"jl_logindialog","layout"),null);
    }

    @Override
    public void onClick(View view){
        this.cancelListener.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(this.contentView);

        // findViewById only finds the button after setContentView, so this lookup must follow it.
        this.cancelButton = (Button) this.findViewById(SdkConfig.getResId(this.context,"button_cancel","id"));
        this.cancelButton.setOnClickListener(this);
    }
    public interface CancelListener {

        void onClick(View view);
    }

}
