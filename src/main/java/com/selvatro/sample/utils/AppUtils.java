/*
 * Static helpers: login and VIP state read through SPUtils from the keys USER_STATE, USER_IS_VIP
 * and USER_VIP_ENDTIME, and package lookups through PackageManager for this app's version and for
 * whether another package is installed.
 */
package com.selvatro.sample.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {
    /**
     * 判断用户是否登陆
     */
    public static boolean isLogin(Context mContext) {
        // A missing key reads as 0, which means logged out; any non-zero state counts as logged
        // in.
        int state = (int) SPUtils.get(mContext, "USER_STATE", 0);
        return state != 0;
    }

    /**
     * 获取登录状态
     */
    public static int getLoginState(Context mContext) {
        return (int) SPUtils.get(mContext, "USER_STATE", 0);
    }

    /**
     * 判断用户是否有效vip
     */
    public static boolean isStudentVip(Context mContext) {
        // A user counts as VIP only when the flag is exactly 1, the stored end time is non-empty
        // and DateUtils.timeCompare2System returns true for it; every other case gives false.
        int isVip = (int) SPUtils.get(mContext, "USER_IS_VIP", 0);
        if (1 == isVip) {
            String endTime = SPUtils.get(mContext, "USER_VIP_ENDTIME", "").toString();
            if (!TextUtils.isEmpty(endTime)) {
                return DateUtils.timeCompare2System(endTime);
            }
        }
        return false;
    }

    /**
     * 显示用户提示
     */
    public static String showStudentVip(Context mContext) {
        // This default is kept when the flag is not 1, and also when the flag is 1 but no end time
        // is stored.
        String msg = "您还不是会员哦~";
        int isVip = (int) SPUtils.get(mContext, "USER_IS_VIP", 0);
        if (1 == isVip) {
            String endTime = SPUtils.get(mContext, "USER_VIP_ENDTIME", "").toString();

            if (!TextUtils.isEmpty(endTime)) {
                boolean isStart;
                // The same check as isStudentVip decides between showing the end date as
                // yyyy-MM-dd and showing the expired message.
                isStart = DateUtils.timeCompare2System(endTime);
                if (isStart) {
                    msg = "到期时间：" + DateUtils.formatDate(endTime, "yyyy-MM-dd");
                } else {
                    msg = "会员已过期";
                }
            }
        }
        return msg;
    }

    // 获取版本名
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    // 获取版本号(内部识别号)
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null after printing the stack trace when the lookup throws. getVersionName and
     * getVersionCode read fields from the result directly.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * @param pkgname "com.android.music"
     */
    public static boolean checkApp(Context context, String pkgname) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        // 获取系统中安装的所有软件信息
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);

        // A linear scan over every installed package that stops at the first exact name match; it
        // returns false when nothing matches.
        for (PackageInfo pi : packs) {
            if (pi.applicationInfo.packageName.equals(pkgname)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
