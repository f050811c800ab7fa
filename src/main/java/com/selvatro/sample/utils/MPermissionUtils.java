/*
 * Keeps one pending permission request in static fields: requestPermissionsResult records the
 * request code and listener before asking the system, and onRequestPermissionsResult checks the
 * code, clears the listener and reports granted only if every result is granted. A new request
 * replaces any earlier pending one, so only the latest listener hears back. showTipsDialog stands
 * apart and sends the user to the app's settings page.
 */
package com.selvatro.sample.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: granted at once when all are held, otherwise asked for; the answer comes
 * back through {@link #onRequestPermissionsResult}, which the base screens forward to.
 */
public class MPermissionUtils {

    /**
     * -1 until a request is made, then compared with the code the system answers with.
     */
    private static int mRequestCode = -1;
    /**
     * Non-null only while a request awaits its answer; it is cleared before the callback runs, so
     * a repeated or stale result is ignored.
     */
    private static OnPermissionListener mOnPermissionListener;

    private MPermissionUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                OnPermissionListener callback) {
        // Only permissions not yet held are asked for, e.g. with camera held and storage not, the
        // system is asked for storage alone.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // Drops any earlier pending listener, so a later result for that request is not
            // delivered.
            mOnPermissionListener = null;
            callback.onPermissionGranted();
            return;
        }
        // Stored before asking, since the system answers later through the activity.
        mRequestCode = requestCode;
        mOnPermissionListener = callback;
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    /**
     * Hands the system's answer to the listener of the pending request with that code.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (mOnPermissionListener == null || requestCode != mRequestCode) {
            return;
        }
        OnPermissionListener listener = mOnPermissionListener;
        mOnPermissionListener = null;
        // A null or empty results array counts as denied; otherwise a single non-granted entry
        // denies the whole request.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * Tells the user a permission is missing and offers the app's system settings page.
     */
    public static void showTipsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own details page.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                }).show();
    }
}
