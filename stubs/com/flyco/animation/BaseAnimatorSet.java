package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * STAND-IN for the Flyco animation library (not served): the base of the dialog's show and
 * dismiss animations. A subclass sets up its animators on the view; playOn runs them and tells
 * the listener when they end.
 */
public abstract class BaseAnimatorSet {

    protected AnimatorSet animatorSet = new AnimatorSet();
    protected long duration = 500;
    private Runnable mOnEnd;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet onEnd(Runnable onEnd) {
        mOnEnd = onEnd;
        return this;
    }

    public void playOn(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnEnd != null) {
                    mOnEnd.run();
                }
            }
        });
        animatorSet.start();
    }
}
