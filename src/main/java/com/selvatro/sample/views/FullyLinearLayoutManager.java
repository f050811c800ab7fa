package com.selvatro.sample.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that sizes the RecyclerView to all its rows, so a list inside a
 * ScrollView shows every row instead of one screen's worth: with auto-measure on, an unbounded
 * height lays out the whole adapter and the view takes the rows' total height.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
