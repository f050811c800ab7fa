// Stand-in for OnBannerListener of the youth banner library (not served here): told the position
// of the clicked banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
