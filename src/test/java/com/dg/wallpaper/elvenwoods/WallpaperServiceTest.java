/*
 * Creates the live wallpaper engine at a chosen GL ES level and checks that it builds a renderer
 * only for ES 2.0, reloads the stored background when it becomes visible, and frees the renderer's
 * bitmap on destroy.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.service.wallpaper.WallpaperService;

import com.dg.wallpaper.elvenwoods.renderer.DGWallpaperRenderer;
import com.dg.wallpaper.elvenwoods.service.DGWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    /**
     * The GL ES version and background "3" are stored before the engine exists, so onCreateEngine
     * and onCreate both see them.
     */
    static WallpaperService.Engine engine(DGWallpaperService service, int glEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower:
        // 0x20000 is 2.0 and 0x10001 is 1.1.
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        service.getSharedPreferences("dgwpsettings", 0).edit().putString("dgwallpaper_background", "3").commit();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void engineDrawsChosenBackgroundAndPassesVisibilityAndDestroy() {
        DGWallpaperService service = Robolectric.buildService(DGWallpaperService.class).create().get();
        WallpaperService.Engine engine = engine(service, 0x20000);
        DGWallpaperRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
        // The stored string "3" reaches the renderer as the integer 3.
        assertEquals(3, ReflectionHelpers.<Integer>getField(renderer, "background").intValue());

        service.getSharedPreferences("dgwpsettings", 0).edit()
                .putString("dgwallpaper_background", "5").commit();
        // Becoming visible makes the engine read the preference again, so the renderer moves from
        // 3 to 5.
        engine.onVisibilityChanged(true);
        assertEquals(5, ReflectionHelpers.<Integer>getField(renderer, "background").intValue());

        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        // After a drawn frame the renderer holds a bitmap, which the engine's onDestroy releases
        // to null.
        assertNotNull(ReflectionHelpers.getField(renderer, "bitmap"));
        engine.onDestroy();
        assertNull(ReflectionHelpers.getField(renderer, "bitmap"));
    }

    @Test
    public void noRendererWithoutGlEs2() {
        // At ES 1.1 the engine is created without a renderer.
        assertNull(ReflectionHelpers.getField(engine(Robolectric.buildService(DGWallpaperService.class).create().get(), 0x10001), "mRenderer"));
    }
}
