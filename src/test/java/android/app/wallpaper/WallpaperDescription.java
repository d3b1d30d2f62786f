/*
 * Fills a gap of the host: Robolectric's wallpaper shadow names this class, which SDK 35 lacks.
 * It is empty; with it, WallpaperManager loads and setWallpaper works in tests.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
