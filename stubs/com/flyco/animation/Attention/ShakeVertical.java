package com.flyco.animation.Attention;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * STAND-IN for the Flyco animation library (not served): shakes the view up and down.
 */
public class ShakeVertical extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float d = 10 * view.getResources().getDisplayMetrics().density;
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0, -d, d, -d, d, 0));
    }
}
