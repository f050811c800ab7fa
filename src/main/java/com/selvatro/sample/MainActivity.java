/*
 * Keeps one fragment per bottom tab in R.id.fl_content and shows only the selected one, hiding the
 * rest so each keeps its views and state once created. processLogics first takes up any fragments
 * restored under the tags tab0 to tab2, hides them and opens tab 0. A click then maps the tab view
 * to its index, and selectTab swaps the shown fragment and the selected tab text.
 */
package com.selvatro.sample;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.OnClick;

import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.ui.ask.ui.AskFragment;
import com.selvatro.sample.ui.home.ui.HomeFragment;
import com.selvatro.sample.ui.my.ui.MyFragment;

import java.util.List;

/**
 * The launcher: the home, ask and my tabs on a bottom bar.
 */
public class MainActivity extends BaseMVPActivity {

    @BindViews({R.id.tv_tab_home, R.id.tv_tab_ask, R.id.tv_tab_my})
    List<TextView> tabs;

    private final Fragment[] fragments = new Fragment[3];
    /**
     * -1 means no tab yet, so the first selectTab(0) neither returns early nor hides anything.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // No presenter, so BaseMVPActivity skips detachView.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // After a rotation or a restore the tabs' fragments are back already: take them up, hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // These are the tags selectTab adds fragments under; a fresh start finds none and
            // leaves the slots null.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the hides before selectTab builds its own transaction.
        transaction.commitNow();
        selectTab(0);
    }

    @Override
    @OnClick({R.id.tv_tab_home, R.id.tv_tab_ask, R.id.tv_tab_my})
    public void onClick(View v) {
        super.onClick(v);
        // The position in the @BindViews order: home 0, ask 1, my 2.
        selectTab(tabs.indexOf(v));
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs.get(current).setSelected(false);
        }
        if (fragments[index] == null) {
            // Index 0 is home, 1 is ask, and any other index is my.
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new AskFragment() : new MyFragment();
            transaction.add(R.id.fl_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitNow();
        tabs.get(index).setSelected(true);
        current = index;
    }
}
