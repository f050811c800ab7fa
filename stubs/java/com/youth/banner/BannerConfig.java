// Stand-in for BannerConfig of the youth banner library (not served here): the style and
// indicator-position constants the app passes to Banner.
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    /** Style: a row of dots, one per page. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator position: centred at the bottom. */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
