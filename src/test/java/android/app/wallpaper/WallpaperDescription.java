package android.app.wallpaper;

/**
 * Host glue, not app code: Robolectric 4.18.1's WallpaperManager shadow names this API 36 type,
 * which the SDK 35 framework lacks, so WallpaperManager could not load at all. Only its name is
 * needed.
 */
public final class WallpaperDescription {
}
