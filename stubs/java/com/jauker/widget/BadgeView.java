/*
 * Stand-in for BadgeView (not served here): a small rounded label laid over a target view, which is
 * wrapped in a FrameLayout when its parent is not one.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTargetView(View target) {
        // A null target or one without a parent throws here, and a badge already attached
        // elsewhere is not detached first. The library returns early or removes the badge from its
        // old parent instead.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target);
        container.addView(this);
        parent.addView(container, index, params);
    }

    public void setBackground(int radiusDp, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(radiusDp));
        background.setColor(color);
        setBackground(background);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }
}
