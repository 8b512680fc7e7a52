/*
 * Carries a game's order and role details and can be passed between Android components as a
 * Parcelable. Every string field starts empty rather than null and appid starts at zero. The plain
 * getters and setters change the fields without any checks. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and Android uses CREATOR to rebuild
 * instances from that stream.
 */
package com.jl.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏填写的订单信息
 */
public class PaymentInfo implements Parcelable {
    private int appid;
    /**
     * Because the strings default to empty, an order built with only a few setters, such as just
     * setAmount, still reads back empty strings for the untouched fields after a parcel round
     * trip.
     */
    private String appKey = "";
    private String agent = "";
    private String serverid = "";
    private String billno = "";
    /**
     * The amount is held as text, not a number; the tests set it to "6" and nothing here parses
     * it.
     */
    private String amount = "";
    private String extrainfo = "";
    private String subject = "";
    private String uid = "";
    private String istest = "";
    private String rolename = "";
    private String rolelevel = "";
    private String roleid = "";

    public PaymentInfo() {
    }

    /**
     * The reads must mirror writeToParcel field for field. A Parcel carries no field names, so
     * swapping two reads would quietly move, for example, the billno value into serverid.
     */
    protected PaymentInfo(Parcel in) {
        appid = in.readInt();
        appKey = in.readString();
        agent = in.readString();
        serverid = in.readString();
        billno = in.readString();
        amount = in.readString();
        extrainfo = in.readString();
        subject = in.readString();
        uid = in.readString();
        istest = in.readString();
        rolename = in.readString();
        rolelevel = in.readString();
        roleid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor; otherwise every later field shifts by one.
        dest.writeInt(appid);
        dest.writeString(appKey);
        dest.writeString(agent);
        dest.writeString(serverid);
        dest.writeString(billno);
        dest.writeString(amount);
        dest.writeString(extrainfo);
        dest.writeString(subject);
        dest.writeString(uid);
        dest.writeString(istest);
        dest.writeString(rolename);
        dest.writeString(rolelevel);
        dest.writeString(roleid);
    }

    @Override
    public int describeContents() {
        // Returns zero because only an int and strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name when unmarshalling. newArray only
     * allocates an array of the requested size, with every slot null.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExtrainfo() {
        return extrainfo;
    }

    public void setExtrainfo(String extrainfo) {
        this.extrainfo = extrainfo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIstest() {
        return istest;
    }

    public void setIstest(String istest) {
        this.istest = istest;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
