/*
 * Fetches payment data from the server and then opens JlPaymentActivity with the payment info the
 * caller supplied. startPayment stores the context and the PaymentInfo in static fields and posts
 * 1001; the handler then runs fetchPayData. A successful reply becomes 1002, which shows the
 * server message in a Noticedialog, and clicking that dialog posts 1003. A failed reply becomes
 * 1004, which opens the payment screen straight away. All state is static, so a second
 * startPayment overwrites the context and payment info used by the first.
 */
package com.jl.sdk.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.PayResponse2;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.activity.JlPaymentActivity;
import com.jl.sdk.common.ApiListenerInfo;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.view.Noticedialog;

import org.json.JSONException;

public class PayDataRequest {
    public static  Context context;
    public static Noticedialog noticeDialog;
    /**
     * The instance is created once and carries no state of its own; every field it relies on is
     * static.
     */
    public static PayDataRequest instance =null;
    public static PaymentInfo paymentInfo;

    // 1001: request data, 1002: show notice, 20: error text, 1003/1004: open payment
    public static Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    requestData();
                    break;
                case 1002:
                    PayResponse2 payResponse=(PayResponse2) msg.obj;
                    String notice=payResponse.getMessage();
                    showNotice(notice);
                    break;
                case 20:
                     // The toast uses whatever context the latest startPayment call stored.
                     Toast.makeText(context,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 1003:
                // 1003 comes from a click on the notice dialog and 1004 from a failed reply; both
                // lead to the same payment screen.
                case 1004:
                    startPayActivity();
                    break;
                default:
                    break;
            }

        }
    };
    public static PayDataRequest startPayment(Context c, PaymentInfo pd,ApiListenerInfo apiListenerInfo){
        if(instance ==null){
           instance=new PayDataRequest();
        }
        context=c;

        paymentInfo=pd;

        // The fetch is posted rather than called directly, so it starts on the handler's thread
        // after startPayment has returned.
        handler.sendEmptyMessage(1001);
        return instance;
    }
    public static void requestData(){
        fetchPayData();
    }
    public static void fetchPayData() {
        ApiClient.getInstance().requestPayData(context,SdkConfig.appId,SdkConfig.appKey,new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                sendMessage(20, "网络连接失败，请检查您的网络连接!",handler);
            }
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        PayResponse2 payResponse = JsonParser.parsePay(response);
                        int resultCode=1002;
                        Object data=payResponse;
                        // On success the whole response travels with 1002 so the handler can read
                        // its message; on failure obj holds getData(), which the 1004 branch does
                        // not read.
                        if(!payResponse.isSuccess()){
                            resultCode=1004;
                            data=payResponse.getData();
                        }
                        sendMessage(resultCode,data,handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessage(20, "网络连接失败，请检查您的网络连接!",handler);
                    }
                } else {
                    sendMessage(20, "网络连接失败，请检查您的网络连接!",handler);
                }
            }
        });
    }
    public static  void showNotice(String notice){
        // When the notice is empty or null, no dialog is shown and nothing posts 1003, so the
        // payment screen is not opened on this path.
        if(TextUtils.isEmpty(notice)){
            return;
        }
        noticeDialog=new Noticedialog(context, SdkConfig.getResId(context,"jl_MyDialog","style"), notice, new Noticedialog.NoticeListener() {
            @Override
            public void onClick(String notice) {
                // The click posts 1003 before dismissing, so the payment screen opens on the next
                // pass of the handler.
                handler.sendEmptyMessage(1003);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.show();
    }
    public static void startPayActivity(){
        Intent intent = new Intent(context,JlPaymentActivity.class);
        Bundle bundle = new Bundle();
        // The whole PaymentInfo is passed as a Parcelable under the key pay_info.
        bundle.putParcelable("pay_info", paymentInfo); //全部数据传入
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void sendMessage(int what, Object msg,Handler handler) {
        // obtainMessage takes a Message from the shared pool, and sendToTarget delivers it to the
        // handler passed in.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = msg;
        message.sendToTarget();
    }
}
