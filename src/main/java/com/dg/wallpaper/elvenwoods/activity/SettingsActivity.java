package com.dg.wallpaper.elvenwoods.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.service.DGWallpaperService;

/**
 * The live wallpaper's settings, stored in the wallpaper's preferences file. Opened from
 * MainActivity or from the system's wallpaper chooser; music plays only in the first case.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Set by MainActivity before it opens this screen; the gallery and the pager clear it.
     */
    public static boolean openFromMainActivity = false;
    public static boolean goingBackground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(DGWallpaperService.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openFromMainActivity) {
            MainActivity.safePlay(this, true);
            goingBackground = true;
        }
    }

    @Override
    protected void onPause() {
        if (openFromMainActivity && goingBackground) {
            MainActivity.safeStop();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goingBackground = false;
    }
}
