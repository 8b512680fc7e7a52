/*
 * Keeps a plain-text account file on external storage, so the records survive the app's own data
 * being cleared. getFile builds the path and falls back to the DIR, NAME and SUFFIX defaults for
 * any part left empty. saveUserFile replaces the whole file as UTF-8, while readUserFile always
 * reads the default path. hasRecords and getAccounts both go through readUserFile, so any read
 * failure looks the same as an empty file.
 */
package com.jl.sdk.core;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 外部存储上的账号文件（account:password:uid#...，写入时密码留空），卸载重装后仍可读回
 */
public class UserFileStore {
    public static final String DIR = "jlsdk";
    public static final String NAME = "jl_user";
    public static final String SUFFIX = ".txt";

    public File getFile(String dir, String name, String suffix) {
        // With all three arguments empty, the path resolves to jlsdk/jl_user.txt under the
        // external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), TextUtils.isEmpty(dir) ? DIR : dir);
        return new File(folder, (TextUtils.isEmpty(name) ? NAME : name) + (TextUtils.isEmpty(suffix) ? SUFFIX : suffix));
    }

    public void saveUserFile(String dir, String name, String suffix, String content) {
        File file = getFile(dir, name, suffix);
        try {
            // mkdirs creates the folder on the first save. FileOutputStream truncates the file, so
            // every save replaces all earlier records.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readUserFile() {
        try {
            return new String(Files.readAllBytes(getFile("", "", "").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public boolean hasRecords() {
        return !TextUtils.isEmpty(readUserFile());
    }

    /**
     * 读回的记录依次为 user0、user1 ...
     */
    public Map<String, String> getAccounts() {
        Map<String, String> map = new HashMap<>();
        // Empty pieces, such as the one after a trailing '#', are skipped. Keys come from
        // map.size(), so "a::1#b::2#" yields user0 and user1 with no gaps.
        String[] records = readUserFile().split("#");
        for (int i = 0; i < records.length; i++) {
            if (!TextUtils.isEmpty(records[i])) {
                map.put("user" + map.size(), records[i]);
            }
        }
        return map;
    }
}
