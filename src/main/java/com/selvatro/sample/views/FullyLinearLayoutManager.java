package com.selvatro.sample.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager of a list inside a ScrollView. LinearLayoutManager auto-measures
 * (support 28), so under the ScrollView's unbounded height it lays out the whole adapter and the
 * RecyclerView takes all its rows' height instead of one screen's worth.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
