package com.flyco.dialog.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * STAND-IN for the Flyco dialog library (not served): a filled shape with round corners.
 */
public class CornerUtils {

    public static GradientDrawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
