/*
 * A two-button exit prompt: the layout is inflated at construction and installed in onCreate. The
 * exit and cancel buttons both route to the same onClick, which forwards the clicked View to the
 * Exitdialoglistener.
 */
package com.jl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jl.sdk.core.SdkConfig;

public class Exitdialog extends Dialog implements View.OnClickListener {

    public Context context;
    public Button cancelButton;
    public Button exitButton;
    public View contentView;


    public  Exitdialoglistener listener;

    public Exitdialog(Context context,int themeResId,Exitdialoglistener listener){

        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.contentView = LayoutInflater.from(context).inflate(SdkConfig.getResId(context,"jl_exitdialog","layout"),null);
    }

    /**
     * No filtering happens here, so the listener must tell exit from cancel by the View it
     * receives.
     */
    @Override
    public void onClick(View v) {
        //调用接口
        listener.onClick(v);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);      //设置弹框布局
        // Both lookups depend on setContentView having run and on the inflated layout containing
        // these named ids.
        exitButton = (Button) findViewById(SdkConfig.getResId(context,"dialog_exit","id")) ;

        exitButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(SdkConfig.getResId(context,"dialog_cancel","id")) ;
        cancelButton.setOnClickListener(this);
    }
    public interface  Exitdialoglistener{
        void onClick(View view);
    }
}
