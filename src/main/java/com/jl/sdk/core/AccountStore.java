/*
 * Keeps saved accounts in one SharedPreferences file as numbered keys starting at 1.
 * getAccountList reads slot 1, 2, 3 and so on until the first missing jl_account_N, so the slots
 * must stay contiguous. saveAccount rebuilds the whole list and rewrites the file with the newest
 * account first.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本机保存的账号列表：jl_account_N / jl_password_N / jl_uid_N，最近登录的在 1
 */
public class AccountStore {
    public static final String FILE = "jl_account_file_name";
    public Context context;

    public AccountStore(Context context) {
        this.context = context;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Checks only slot 1, which relies on saveAccount always filling slots from 1 upward.
     */
    public boolean hasSavedAccounts() {
        return prefs().contains("jl_account_1");
    }

    /**
     * Goes through PrefsStore, so a missing key comes back as "" rather than null.
     */
    public String getString(String file, String key) {
        return PrefsStore.getInstance(context).getString(file, key);
    }

    /**
     * The key is a raw key in this file, such as "jl_password_1".
     */
    public String getPassword(String key) {
        return getString(FILE, key);
    }

    public List<HashMap<String, String>> getAccountList() {
        List<HashMap<String, String>> list = new ArrayList<>();
        SharedPreferences sp = prefs();
        for (int i = 1; sp.contains("jl_account_" + i); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("account", sp.getString("jl_account_" + i, ""));
            map.put("password", sp.getString("jl_password_" + i, ""));
            map.put("uid", sp.getString("jl_uid_" + i, ""));
            list.add(map);
        }
        return list;
    }

    /**
     * 保存账号到第一位，同名账号只保留一份
     */
    public void saveAccount(String account, String password, String uid) {
        List<HashMap<String, String>> list = getAccountList();
        // Walks backwards so that remove(i) never shifts an entry that has not been checked yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.equals(list.get(i).get("account"))) {
                list.remove(i);
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("uid", uid);
        list.add(0, map);
        // clear() empties the whole file before rewriting. For example, with a, b, c stored,
        // saving b again gives b, a, c in slots 1 to 3, and no old keys survive.
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (int i = 0; i < list.size(); i++) {
            editor.putString("jl_account_" + (i + 1), list.get(i).get("account"));
            editor.putString("jl_password_" + (i + 1), list.get(i).get("password"));
            editor.putString("jl_uid_" + (i + 1), list.get(i).get("uid"));
        }
        // commit writes synchronously, so a getAccountList call right after sees the new order.
        editor.commit();
    }
}
