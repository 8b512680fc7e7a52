/*
 * Grid adapter over a PayChannel list, with one jl_pay_item cell per channel showing its name.
 * Both the layout and the name view are looked up by resource name at runtime.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 支付渠道网格：每个渠道一格，显示渠道名
 */
public class PayCardAdapter extends BaseAdapter {
    public Context context;
    public List<PayChannel> channels;

    public PayCardAdapter(Context context, List<PayChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused without inflating again. The name is still set on every call,
        // so a reused cell never shows an old channel.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    SdkConfig.getResId(context, "jl_pay_item", "layout"), parent, false);
        }
        TextView name = (TextView) convertView.findViewById(SdkConfig.getResId(context, "payname", "id"));
        name.setText(channels.get(position).getPayName());
        return convertView;
    }
}
