/*
 * Runs a permission request in its own activity and reports a single yes or no to a listener.
 * startPermissionRequest stores the list and listener in static fields and starts this activity.
 * onCreate then requests only the runtime permissions not yet granted, or, with a null list, opens
 * the overlay settings screen. Both system callbacks end in finishWithResult, which calls the
 * listener once, clears the statics and finishes. Below API 23 everything reports granted without
 * asking.
 */
package com.jl.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jl.sdk.common.JLApi;

import java.util.ArrayList;
import java.util.List;

public class JlPermissionActivity extends Activity {
    /**
     * Shared between the static start call and the new activity instance. A second start before
     * the first finishes overwrites both, and finishWithResult clears them.
     */
    public static List<String> permissions;
    public static PermissionListener listener;

    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    /**
     * 启动权限请求（如果permissions为空，则只请求顶层窗口权限）
     */
    public static void startPermissionRequest(Context context, List<String> permissions, PermissionListener listener) {
        // Below API 23 the listener is called at once on the caller's thread and no activity
        // starts.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            listener.onPermissionResult(true);
            return;
        }
        // A null context falls back to JLApi.mContext, and FLAG_ACTIVITY_NEW_TASK allows starting
        // from a context that is not an activity.
        if (context==null){
            context= JLApi.mContext;
        }
        JlPermissionActivity.listener = listener;
        JlPermissionActivity.permissions = permissions;
        Intent intent = new Intent(context, JlPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            finishWithResult(true);
            return;
        }
        if (permissions != null) {
            // Asks only for what is not yet granted. For a list of two where the first is already
            // granted, only the second is requested. If none remain, including for an empty list,
            // the result is true without a dialog.
            List<String> permissionList = null;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionList == null) {
                        permissionList = new ArrayList<>();
                    }
                    permissionList.add(permission);
                }
            }
            if (permissionList == null || permissionList.isEmpty()) {
                finishWithResult(true);
            } else {
                ActivityCompat.requestPermissions(this, toStringArray(permissionList), 1);
            }
        } else {
            checkOverlayPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any denial gives false. An empty grantResults, as when the request is interrupted,
            // also gives false through the length check.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finishWithResult(false);
                    return;
                }
            }
            finishWithResult(grantResults.length > 0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Code 2 is the overlay settings screen. Its result code says nothing about the user's
            // choice, so canDrawOverlays is checked again.
            finishWithResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this) : true);
        }
    }

    public final void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this) && getPackageName() != null) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 2);
        } else {
            finishWithResult(true);
        }
    }

    public final void finishWithResult(boolean granted) {
        // Calls the listener once, then clears both statics so a later request starts fresh.
        PermissionListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onPermissionResult(granted);
        }
        listener = null;
        permissions = null;
        finish();
    }

    public final String[] toStringArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

}
