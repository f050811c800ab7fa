/*
 * Connects GKKActivity's annotated view fields to views in the inflated layout and clears them
 * again. The constructor looks up each id in source, checks the view's type and assigns it to the
 * matching field. It throws if a required view is missing or has another type, and the quoted
 * field name is used in that error message. unbind nulls every field so the activity stops
 * referencing its views.
 */
package com.selvatro.sample.ui.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvatro.sample.R;
import com.selvatro.sample.views.NoScrollWebView;
import com.selvatro.sample.views.TextAutoZoomEditText;

public class GKKActivity_ViewBinding<T extends GKKActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GKKActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pbWebBase = Utils.findRequiredViewAsType(source, R.id.pb_web_base, "field 'pbWebBase'", ProgressBar.class);
    target.webBase = Utils.findRequiredViewAsType(source, R.id.web_base, "field 'webBase'", NoScrollWebView.class);
    target.afetTvTitle = Utils.findRequiredViewAsType(source, R.id.afet_tv_title, "field 'afetTvTitle'", TextAutoZoomEditText.class);
    target.llMfgkk = Utils.findRequiredViewAsType(source, R.id.ll_mfgkk, "field 'llMfgkk'", LinearLayout.class);
    target.ivItem4 = Utils.findRequiredViewAsType(source, R.id.iv_item_4, "field 'ivItem4'", ImageView.class);
    target.tvItem4Title = Utils.findRequiredViewAsType(source, R.id.tv_item_4_title, "field 'tvItem4Title'", TextView.class);
    target.tvItem4Address = Utils.findRequiredViewAsType(source, R.id.tv_item_4_address, "field 'tvItem4Address'", TextView.class);
    target.tvItem4Time = Utils.findRequiredViewAsType(source, R.id.tv_item_4_time, "field 'tvItem4Time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.pbWebBase = null;
    target.webBase = null;
    target.afetTvTitle = null;
    target.llMfgkk = null;
    target.ivItem4 = null;
    target.tvItem4Title = null;
    target.tvItem4Address = null;
    target.tvItem4Time = null;

    // Clearing target last is what makes unbind usable only once.
    this.target = null;
  }
}
