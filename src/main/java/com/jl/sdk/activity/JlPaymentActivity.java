/*
 * Shows the payment screen for one order and reports its outcome. onCreate picks a portrait or
 * landscape layout, initData copies the order from the pay_info extra, initViews wires the channel
 * grid and buttons, and submitPayByCard asks PayRequester for the channel list. PayRequester
 * replies through messageHandler, whose codes fill the grid, open JlPaywebActivity with a pay URL,
 * show a result dialog, open SdkConfig.platformUrl or close the screen. Every exit calls
 * sendCloseMessage before finish, so JLApi.handler hears of the close and SdkConfig.isPaying is
 * reset.
 */
package com.jl.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.sdk.core.PayCardAdapter;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.PayResponse;
import com.jl.sdk.core.PayInfoResponse;
import com.jl.sdk.core.PayChannel;
import com.jl.sdk.core.PayRequester;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.view.ResultDialog;

import java.util.ArrayList;
import java.util.List;

public class JlPaymentActivity extends JlBaseActivity {
    public ImageView backImage;
    public TextView userNameView;
    public TextView amountView;
    public TextView qqView;
    public TextView phoneView;
    public GridView cardGrid;
    public PayCardAdapter cardAdapter;

    /**
     * Starts as an empty list from initData so initViews can build the adapter before any reply
     * arrives. showPayInfo replaces it, and the grid click handler indexes this field, so it must
     * stay the same list the adapter shows.
     */
    public List<PayChannel> channelList;
    public String appKey = "";
    public String agent = "";
    public String serverId = "";
    public String billNo = "";
    public String amount = "";
    public String extraInfo = "";
    public String subject = "";
    public String userId = "";
    public String isTest = "";
    public String roleName;
    public String roleLevel;
    public String roleId;
    public String roleExtra;
    public ResultDialog resultDialog;
    /**
     * Lets only one JlPaywebActivity be open at a time. openWebPay clears it on launch, and only
     * onActivityResult for request code 10 with non-null data sets it back to true.
     */
    public Boolean canOpenWeb = true;
    public PaymentInfo payInfo;
    public Button confirmButton;
    public TextView flatPayAmount;

   /**
    * Checked on every onResume. While true, each resume calls showResultDialog with the close_pay
    * text, though the dialog is only built the first time.
    */
   public Boolean showClosePay=false;

    /**
     * Handler() binds to the Looper of the thread that creates the activity, which is the main
     * thread, so these cases may touch views. Every setPayParams call gives PayRequester this
     * handler. Case 6 carries a PayInfoResponse, 7 a String shown before closing, 8 a PayResponse
     * whose URL opens with request code 10, 9 a String, and 18 a PayResponse shown in the dialog;
     * 21 is only logged.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 6:
                    showPayInfo((PayInfoResponse) message.obj);
                    return;
                case 7:
                    showMsg((String) message.obj);
                    sendCloseMessage("close");
                    finish();
                    return;
                case 8:
                    openWebPay(10, ((PayResponse) message.obj).getPayUrl());
                    return;
                case 9:
                    // With no platform URL the message is shown and the screen waits for the
                    // dialog's close button. Otherwise the close notice is sent, the URL opens in
                    // another activity, and this screen finishes.
                    if (TextUtils.isEmpty(SdkConfig.platformUrl)) {
                        showResultDialog((String) message.obj);
                        return;
                    }
                    sendCloseMessage("close");
                    openUrl(SdkConfig.platformUrl);
                    finish();
                    return;
                case 18:
                    showResultDialog(((PayResponse) message.obj).getResultMsg());
                    return;
                case 21:
                    PayResponse payResponse = (PayResponse) message.obj;
                    Log.i("kk", "zhi" + payResponse.getStatus() + payResponse.getStatusMsg());
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Resolves each view by resource name through SdkConfig.getResId, so it must run after
     * setContentView. It must also run after initData, so that channelList is not null when the
     * adapter is built.
     */
    public final void initViews() {
        this.backImage = (ImageView) findViewById(SdkConfig.getResId(this, "ky_backiv", "id"));
        this.userNameView = (TextView) findViewById(SdkConfig.getResId(this, "usernametv", "id"));
        this.amountView = (TextView) findViewById(SdkConfig.getResId(this, "tvamount", "id"));
        this.qqView = (TextView) findViewById(SdkConfig.getResId(this, "tvqq", "id"));
        this.phoneView = (TextView) findViewById(SdkConfig.getResId(this, "tviphone", "id"));
        this.cardGrid = (GridView) findViewById(SdkConfig.getResId(this, "cardgrid", "id"));
        cardAdapter = new PayCardAdapter(this, this.channelList);
        this.cardGrid.setAdapter(this.cardAdapter);
        this.cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Routes by pay type. platform submits a record with paycode 2, smspay and
                // wechatxcx go through submitChannelPay with paycode 5, and every other type
                // submits a record with paycode 5.
                PayChannel payChannel = channelList.get(position);
                if (payChannel.getPayType().equals("platform")) {
                    submitPayRecord("2", payChannel.getPayType());
                } else if (payChannel.getPayType().equals("smspay")) {
                    requestPay("5", payChannel.getPayType());
                } else if (payChannel.getPayType().equals("wechatxcx")) {
                    requestPay("5", payChannel.getPayType());
                } else {
                    submitPayRecord("5", payChannel.getPayType());
                }
            }
        });
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCloseMessage("close");
                finish();
            }
        });
        confirmButton = (Button) findViewById(SdkConfig.getResId(this, "btptb", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a platform URL the button does nothing; in that case showPayInfo also
                // hides it and payTypeLayout.
                if (TextUtils.isEmpty(SdkConfig.platformUrl)) {
                    return;
                }
                openUrl(SdkConfig.platformUrl);
                sendCloseMessage("close");
                finish();
            }
        });
        flatPayAmount = (TextView) findViewById(SdkConfig.getResId(this, "kyflatpaymoney", "id"));
        payTypeLayout = (LinearLayout) findViewById(SdkConfig.getResId(this, "ptl", "id"));
    }
public LinearLayout payTypeLayout;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            // Request code 10 is the one openWebPay uses for case 8, so only that reply reopens
            // the gate and shows the returned result extra.
            if (requestCode == 10) {
                this.canOpenWeb = true;
                showResultDialog(intent.getStringExtra("result"));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(SdkConfig.getResId(this, "jl_pay_portrait", "layout"));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(SdkConfig.getResId(this, "jl_pay", "layout"));
        }
        // Order matters: initData fills the fields and the empty list, and initViews builds the
        // grid from them. submitPayByCard runs last because its reply, case 6, writes into those
        // views.
        initData();
        initViews();
        submitPayByCard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key notifies JLApi of the close but keeps the default handling, which still
            // finishes the activity.
            sendCloseMessage("close");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("kk", "payonRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(showClosePay){
            showResultDialog(SdkConfig.getString(this, "close_pay"));
        }
        Log.i("kk", "payonResume");
    }

    public void openWebPay(int requestCode, String url) {
        // The request code doubles as the type extra. The flag blocks repeat launches until
        // onActivityResult sees code 10 with data.
        if (this.canOpenWeb) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("type", requestCode);
            intent.setClass(this, JlPaywebActivity.class);
            startActivityForResult(intent, requestCode);
            this.canOpenWeb = false;
        }
    }

    public void showPayInfo(PayInfoResponse payInfoResponse) {
        try {
            // A new adapter is set rather than refreshing the old one because the list object
            // itself changes. The field and the adapter then share that list, which the click
            // handler relies on for positions.
            this.channelList = payInfoResponse.getChannelList();
            this.cardAdapter = new PayCardAdapter(this, this.channelList);
            this.cardAdapter.notifyDataSetChanged();
            this.cardGrid.setAdapter(this.cardAdapter);
            this.amountView.setText(this.amount);
            this.qqView.setText(SdkConfig.getString(this, "wechat") + SdkConfig.contactInfo.get("qq"));
            this.phoneView.setText(SdkConfig.getString(this, "website") + SdkConfig.contactInfo.get("phone"));
            // The shown name falls back to SdkConfig.account when nickName is null or empty.
            String userName = SdkConfig.nickName;
            if (userName == null || userName.equals("")) {
                userName = SdkConfig.account;
            }
            if (TextUtils.isEmpty(SdkConfig.platformUrl)) {
                confirmButton.setVisibility(View.GONE);
                payTypeLayout.setVisibility(View.GONE);
            }
            userNameView.setText("" + userName);
            flatPayAmount.setText(payInfoResponse.getPlatformMoney());
        } catch (Exception e) {
        }
    }
    public void sendCloseMessage(String result) {
        // Clears SdkConfig.isPaying and posts what 2 with the result string to JLApi.handler.
        // Every exit from this screen calls it before finish.
        Message message = new Message();
        message.obj = result;
        message.what = 2;
        SdkConfig.isPaying = false;
        JLApi.handler.sendMessage(message);
    }

    /**
     * All three senders load the full order into the PayRequester singleton before acting, since
     * it keeps only the last parameters. They differ in paycode, pay type and the submit call, and
     * all reply through messageHandler. appId is set in initData.
     */
    public final void requestPay(String paycode, String payType) {
        PayRequester.getInstance().setPayParams(this, appId, this.appKey, this.agent, this.billNo, this.userId, this.amount, paycode, payType, this.serverId, this.extraInfo, this.subject, this.isTest, this.roleName, this.roleLevel, this.roleExtra, this.roleId, "", this.messageHandler);
        PayRequester.getInstance().submitChannelPay();
    }

    public final void submitPayByCard() {
        // Uses paycode 5 with an empty pay type to fetch the channel list; the reply arrives as
        // case 6 and fills the grid.
        PayRequester.getInstance().setPayParams(this, appId, this.appKey, this.agent, this.billNo, this.userId, this.amount, "5", "", this.serverId, this.extraInfo, this.subject, this.isTest, this.roleName, this.roleLevel, this.roleExtra, this.roleId, "", this.messageHandler);
        PayRequester.getInstance().requestPayInfo();
    }

    public void openUrl(String str) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }

    public final void submitPayRecord(String paycode, String payType) {
        PayRequester.getInstance().setPayParams(this, appId, this.appKey, this.agent, this.billNo, this.userId, this.amount, paycode, payType, this.serverId, this.extraInfo, this.subject, this.isTest, this.roleName, this.roleLevel, this.roleExtra, this.roleId, "", this.messageHandler);
        PayRequester.getInstance().submitPay();
    }
public void showResultDialog(String msg) {
    // Builds the dialog only once, so while resultDialog is non-null later calls do nothing and
    // the first message stays on screen. The dialog cannot be cancelled, so its close button is
    // the only way out; that path dismisses it, notifies JLApi and finishes.
    if (this.resultDialog == null) {
        this.resultDialog = new ResultDialog(this, getResources().getIdentifier("jl_MyDialog", "style", getPackageName()), msg, new ResultDialog.ResultListener() {
            @Override
            public void onClick(String type) {
                if (type.equals("close")) {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    sendCloseMessage("close");
                    finish();
                }
            }
        });
        this.resultDialog.setCancelable(false);
        this.resultDialog.show();
    }
}
    public void initData() {
        if (getIntent() != null) {
            // Copies the order from the pay_info Parcelable. An empty or null uid is replaced by
            // SdkConfig.account.
            this.payInfo = getIntent().getParcelableExtra("pay_info");
            appId = this.payInfo.getAppid();
            this.appKey = this.payInfo.getAppKey();
            this.agent = this.payInfo.getAgent();
            this.serverId = this.payInfo.getServerid();
            this.billNo = this.payInfo.getBillno();
            this.amount = this.payInfo.getAmount();
            this.extraInfo = this.payInfo.getExtrainfo();
            this.subject = this.payInfo.getSubject();
            this.userId = this.payInfo.getUid();
            if (this.userId == null || this.userId.equals("")) {
                this.userId = SdkConfig.account;
            }
            this.isTest = this.payInfo.getIstest();
            this.roleName = this.payInfo.getRolename();
            this.roleLevel = this.payInfo.getRolelevel();
            this.roleId = this.payInfo.getRoleid();
            this.channelList = new ArrayList<>();
        }
    }
}
