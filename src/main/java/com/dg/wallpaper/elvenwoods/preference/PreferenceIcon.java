/*
 * A Preference that shows a drawable in its widget frame. Every constructor runs initIcon, which
 * turns the summary into a SpannableString and picks the icon. The order is a resource id given to
 * the constructor, then the res-auto icon attribute, then the com.android.vending app icon, then
 * R.drawable.icon. Each time the row is bound, onBindView clears the frame and adds a fresh
 * ImageView holding that drawable.
 */
package com.dg.wallpaper.elvenwoods.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dg.wallpaper.elvenwoods.R;

public class PreferenceIcon extends Preference {

    /**
     * Stays null until a constructor or initIcon fills it, and initIcon never replaces a non-null
     * value.
     */
    Drawable drawableIcon = null;

    public PreferenceIcon(Context context) {
        super(context);
        initIcon(context, null);
    }

    /**
     * @param toBeUsedIcon : To give other icons as preference icon. By default it is google play icon
     */
    public PreferenceIcon(Context c, int toBeUsedIcon) {
        super(c);

        drawableIcon = c.getResources().getDrawable(toBeUsedIcon);
        initIcon(c, null);
    }

    public PreferenceIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initIcon(context, attributeSet);
    }

    public PreferenceIcon(Context context, AttributeSet attributeSet, int defaultId) {
        super(context, attributeSet, defaultId);
        initIcon(context, attributeSet);
    }

    /**
     * Wraps the summary and picks drawableIcon only when none was preset, so an
     * icon passed to the constructor wins.
     */
    private void initIcon(Context c, AttributeSet attributeset) {

        // getSummary() can be null, so an empty string is set first to give SpannableString some
        // text to wrap.
        if (getSummary() == null) {
            setSummary("");
        }
        SpannableString spannablestring = new SpannableString(getSummary());
        setSummary(spannablestring);

        if (drawableIcon == null) {
            if (attributeset != null
                    && attributeset.getAttributeValue("http://schemas.android.com/apk/res-auto", "icon") != null) {
                // getAttributeResourceValue returns R.drawable.icon when the attribute is present
                // but does not resolve to a resource id.
                drawableIcon = c.getResources().getDrawable(
                        attributeset.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "icon", R.drawable.icon));
            } else {
                try {
                    // Uses the com.android.vending package's icon; if that package is not
                    // installed, the catch block falls back to R.drawable.icon.
                    drawableIcon = c.getPackageManager().getApplicationIcon("com.android.vending");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    drawableIcon = c.getResources().getDrawable(R.drawable.icon);
                }
            }

        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = new ImageView(getContext());
        LinearLayout widgetFrameView = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        if (widgetFrameView != null) {

            // Any existing children are removed so that rebinding the same row view does not stack
            // several icons.
            final int childCount = widgetFrameView.getChildCount();
            if (childCount > 0) {
                widgetFrameView.removeViews(0, childCount);
            }

            imageView.setImageDrawable(drawableIcon);
            widgetFrameView.addView(imageView);

            // The frame is set visible so the added icon shows even if the frame was hidden
            // before.
            widgetFrameView.setVisibility(View.VISIBLE);
        }
    }


}
