/*
 * Converts density-independent sizes to pixels for the current screen.
 */
package com.selvatro.sample.utils;

import android.content.Context;

public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * dp to px, rounded.
     */
    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds half up, e.g. 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        return dp2px(context, dipValue);
    }
}
