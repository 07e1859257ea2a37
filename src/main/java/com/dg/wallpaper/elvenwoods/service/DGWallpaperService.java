/*
 * A live wallpaper service whose engine sets up an OpenGL ES 2 renderer. onCreateEngine returns a
 * DGWallpaperEngine. Its onCreate first lets GLEngine build the GL surface view. Only when the
 * device reports ES 2.0 or higher does it set the client version and context preservation and then
 * call setRenderer. The renderer receives the assets, the sensor and window managers, the private
 * dgwpsettings preferences and the resources.
 */
package com.dg.wallpaper.elvenwoods.service;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dg.wallpaper.elvenwoods.renderer.DGWallpaperRenderer;

/**
 * Service that handles rendering and event communication with the
 * application preview or live wallpaper.
 */
public class DGWallpaperService extends GLWallpaperService {

    /**
     * The name of the private SharedPreferences file that is handed to the renderer.
     */
    public static final String SHARED_PREFS_NAME = "dgwpsettings";

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new DGWallpaperEngine();
    }

    class DGWallpaperEngine extends GLEngine {

        private SharedPreferences mPrefs;

        DGWallpaperEngine() {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0.
            // Below that no renderer is set, and visibility changes then never pause or resume the
            // view.
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
            if (supportsEs2) {
                setEGLContextClientVersion(2);
                setPreserveEGLContextOnPause(true);
                setRenderer(new DGWallpaperRenderer(
                        getAssets(),
                        (SensorManager) getSystemService(SENSOR_SERVICE),
                        (WindowManager) getSystemService(WINDOW_SERVICE),
                        getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE),
                        getResources()));
            }
        }
    }
}
