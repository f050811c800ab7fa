/*
 * Connects HomeFragment's annotated fields to views in a given view tree and routes taps on three
 * image views to its onClick. The constructor looks up each view by id, and the error message of
 * each lookup names the field or method being bound. unbind must come after the constructor and
 * can run once: it nulls every bound field, detaches the click listeners and clears target, and a
 * second call throws IllegalStateException.
 */
package com.selvatro.sample.ui.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvatro.sample.R;
import com.youth.banner.Banner;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Holds the riv_item_1 view so unbind can remove its listener; the next two fields do the same
   * for riv_item_2 and riv_item_4.
   */
  private View view2131296684;

  private View view2131296685;

  private View view2131296687;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.ivItem2 = Utils.findRequiredViewAsType(source, R.id.iv_item_2, "field 'ivItem2'", ImageView.class);
    target.llItem2 = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'llItem2'", LinearLayout.class);
    target.tvItem2 = Utils.findRequiredViewAsType(source, R.id.tv_item_2, "field 'tvItem2'", TextView.class);
    target.llMfgkk = Utils.findRequiredViewAsType(source, R.id.ll_mfgkk, "field 'llMfgkk'", LinearLayout.class);
    target.ivItem4 = Utils.findRequiredViewAsType(source, R.id.iv_item_4, "field 'ivItem4'", ImageView.class);
    target.tvItem4Title = Utils.findRequiredViewAsType(source, R.id.tv_item_4_title, "field 'tvItem4Title'", TextView.class);
    target.tvItem4Address = Utils.findRequiredViewAsType(source, R.id.tv_item_4_address, "field 'tvItem4Address'", TextView.class);
    target.tvItem4Time = Utils.findRequiredViewAsType(source, R.id.tv_item_4_time, "field 'tvItem4Time'", TextView.class);
    target.rvListTuijian = Utils.findRequiredViewAsType(source, R.id.rv_list_tuijian, "field 'rvListTuijian'", RecyclerView.class);
    target.tvShowTuijian = Utils.findRequiredViewAsType(source, R.id.tv_show_tuijian, "field 'tvShowTuijian'", TextView.class);
    target.swipeRefreshWidget = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_widget, "field 'swipeRefreshWidget'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.riv_item_1, "method 'onClick'");
    view2131296684 = view;
    // The debouncing wrapper passes the clicked view through, so HomeFragment.onClick can switch
    // on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.riv_item_2, "method 'onClick'");
    view2131296685 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.riv_item_4, "method 'onClick'");
    view2131296687 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.banner = null;
    target.ivItem2 = null;
    target.llItem2 = null;
    target.tvItem2 = null;
    target.llMfgkk = null;
    target.ivItem4 = null;
    target.tvItem4Title = null;
    target.tvItem4Address = null;
    target.tvItem4Time = null;
    target.rvListTuijian = null;
    target.tvShowTuijian = null;
    target.swipeRefreshWidget = null;

    // Removing the listeners stops the views from still reaching the target through the anonymous
    // listener classes after unbind.
    view2131296684.setOnClickListener(null);
    view2131296684 = null;
    view2131296685.setOnClickListener(null);
    view2131296685 = null;
    view2131296687.setOnClickListener(null);
    view2131296687 = null;

    this.target = null;
  }
}
