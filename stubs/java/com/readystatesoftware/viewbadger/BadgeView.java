// Replacement for Jeff Gilfelt's BadgeView (android-viewbadger, not served by Maven Central): a
// small round red TextView (e.g. an unread count) pinned to the top-right corner of a target view.
// The constructor takes the target out of its parent and puts, at the same index and with the
// target's layout params, a FrameLayout that holds the target and the badge. The badge starts
// hidden; show() and hide() make it visible or gone.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padH = dip(5);
        int padV = dip(1);
        setPadding(padH, padV, padH, padV);
        setMinWidth(dip(18));
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(dip(9));
        setBackground(background);
        setVisibility(View.GONE);
        if (target != null) {
            wrap(target);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void wrap(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = group.indexOfChild(target);
        group.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        if (params != null) {
            group.addView(container, index, params);
        } else {
            group.addView(container, index);
        }

        int width = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(target, new FrameLayout.LayoutParams(width, height));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
