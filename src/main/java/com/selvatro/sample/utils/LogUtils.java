package com.selvatro.sample.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "sample";

    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Error level for long texts (such as an image as Base64): logged in pieces, since one log
     * line holds about 4000 characters.
     */
    public static void ee(String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += 3000) {
            Log.e(TAG, text.substring(start, Math.min(text.length(), start + 3000)));
        }
    }
}
