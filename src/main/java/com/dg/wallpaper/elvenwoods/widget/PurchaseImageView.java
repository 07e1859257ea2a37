/*
 * Image view that lets the normal measure pass run and then shortens one side so that width
 * divided by height is the fixed ratio. Only the side that is too long for the ratio shrinks, so
 * the result never exceeds the size the first pass measured.
 */
package com.dg.wallpaper.elvenwoods.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Ratio is 1.216842105263158
public class PurchaseImageView extends ImageView {

    @SuppressWarnings("unused")
    public PurchaseImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public PurchaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public PurchaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public PurchaseImageView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        double ratio = 1.216842105263158;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: measured 600x400 gives 600/1.2168 ≈ 493.1 > 400, so the width becomes
        // (int)(400*1.2168) = 486. Measured 300x400 gives 246.5, so the height becomes 246. The
        // int cast truncates, and a zero width gives a zero height.
        double current = (width / ratio);

        if (current > height) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }

        setMeasuredDimension(width, height);
    }
}
