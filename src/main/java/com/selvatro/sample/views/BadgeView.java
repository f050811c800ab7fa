/*
 * Builds a rounded red label in code. When the target already has a parent ViewGroup, it moves the
 * target into a new FrameLayout at the same index, with the target's old layout parameters, and
 * stacks the badge on top. A target without a parent is not wrapped, so the badge is not attached
 * anywhere.
 */
package com.selvatro.sample.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count (such as unread messages) shown over a corner of a target view. The target is
 * wrapped in a FrameLayout that takes its place and layout parameters; the badge is hidden until
 * {@link #show()}.
 */
public class BadgeView extends TextView {

    /**
     * The only position setBadgePosition acts on; any other value keeps the current gravity but
     * still sets the margins.
     */
    public static final int POSITION_TOP_RIGHT = 2;

    private static final int BADGE_COLOR = Color.parseColor("#E53935");

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int pad = dip(5);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dip(16));
        setMinHeight(dip(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // An 8 dp radius on a 16 dp minimum height makes a single digit a circle and longer counts
        // a pill.
        background.setCornerRadius(dip(8));
        setBackground(background);
        setVisibility(View.GONE);
        // Set before setBadgePosition, which casts getLayoutParams to FrameLayout.LayoutParams and
        // would fail on null.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBadgePosition(POSITION_TOP_RIGHT);
        if (target != null && target.getParent() instanceof ViewGroup) {
            wrap(context, target);
        }
    }

    private void wrap(Context context, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The target must leave its parent before it can be added to the container.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(context);
        // Wrap-content sizes carry over; a fixed or match-parent size becomes match-parent, since
        // the container now holds the old size.
        container.addView(target, new FrameLayout.LayoutParams(
                lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        // The same index and params put the container in the target's old slot.
        parent.addView(container, index, lp);
    }

    /**
     * @param position POSITION_TOP_RIGHT, the one corner the app uses
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (position == POSITION_TOP_RIGHT) {
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        int margin = dip(2);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
