/*
 * Sets values through the settings screen and confirms they land in the dgwpsettings preferences
 * file, then checks that the icon row shows its icon.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dg.wallpaper.elvenwoods.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsEditTheWallpaperPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference movement = (ListPreference) settings.findPreference("movementStyle");
        // movementStyle starts at "2" before anything is stored.
        assertEquals("2", movement.getValue());
        movement.setValue("0");
        ((ListPreference) settings.findPreference("particleEffect")).setValue("1");
        ((CheckBoxPreference) settings.findPreference("brightEffect")).setChecked(true);

        // Values set on the preferences must appear in dgwpsettings, so the screen's preferences
        // are bound to that file rather than the default one.
        SharedPreferences prefs = settings.getSharedPreferences("dgwpsettings", Context.MODE_PRIVATE);
        assertEquals("0", prefs.getString("movementStyle", null));
        assertEquals("1", prefs.getString("particleEffect", null));
        assertTrue(prefs.getBoolean("brightEffect", false));

        // The icon row puts its icon into the row's widget frame.
        Preference iconRow = settings.getPreferenceScreen().getPreference(3);
        // The fourth entry of the screen is inflated without a parent, and its widget frame must
        // hold exactly one ImageView that has a drawable.
        LinearLayout row = (LinearLayout) iconRow.getView(null, null).findViewById(android.R.id.widget_frame);
        assertEquals(1, row.getChildCount());
        assertFalse(((ImageView) row.getChildAt(0)).getDrawable() == null);
    }
}
