/*
 * Each dismiss() plays the dismiss animation once, if one is set and the view is created, and
 * ignores further calls until the animation's end closes the dialog; otherwise it closes at once.
 * The width, dim and auto-dismiss settings are read at each onStart, so setters called later take
 * effect on the next show.
 */
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.flyco.animation.BaseAnimatorSet;

/**
 * STAND-IN for the Flyco dialog library (not served): a dialog without a title whose content is
 * onCreateView(), with setUiBeforeShow() run before it shows. Its width is a share of the screen's;
 * it plays its show animation when it starts and its dismiss animation before it goes; with
 * autoDismiss it goes by itself after a while. Setters chain.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    private static final long AUTO_DISMISS_DELAY = 1500;

    protected Context mContext;
    private View mContentView;
    private float mWidthScale = 1;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private boolean mDimEnabled = true;
    private boolean mAutoDismiss;
    private boolean mDismissing;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContentView = onCreateView();
        setContentView(mContentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforeShow();
        Window window = getWindow();
        window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!mDimEnabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (mShowAnim != null) {
            mShowAnim.playOn(mContentView);
        }
        if (mAutoDismiss) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, AUTO_DISMISS_DELAY);
        }
    }

    @Override
    public void dismiss() {
        if (mDismissAnim == null || mContentView == null) {
            super.dismiss();
        } else if (!mDismissing) {
            mDismissing = true;
            mDismissAnim.onEnd(new Runnable() {
                @Override
                public void run() {
                    mDismissing = false;
                    BaseDialog.super.dismiss();
                }
            }).playOn(mContentView);
        }
    }

    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return self();
    }

    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return self();
    }

    public T dimEnabled(boolean dimEnabled) {
        mDimEnabled = dimEnabled;
        return self();
    }

    public T autoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return self();
    }

    public int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
