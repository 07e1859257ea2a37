/*
 * A single static call gives a view press feedback. Its alpha is set to 0.5 when a finger goes
 * down and back to 1 on release or cancel.
 */
package com.dg.wallpaper.elvenwoods.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed; the touch still reaches its click listener.
 */
public class ViewPressEffectHelper {

    private static final float PRESSED_ALPHA = 0.5f;

    /**
     * This replaces any touch listener the view already had, since a view holds only one.
     */
    public static void attach(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel restores the alpha too, for example when a parent takes over the
                    // gesture; otherwise the view would stay dimmed.
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
