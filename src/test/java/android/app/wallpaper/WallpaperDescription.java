// Test-only stand-in for the SDK 36 platform class android.app.wallpaper.WallpaperDescription: Robolectric 4.18.1's
// ShadowWallpaperManager names it in fields and signatures, android-all 15 (SDK 35) lacks it, and without it
// android.app.WallpaperManager cannot load (NoClassDefFoundError on first use). Nothing calls its members.
package android.app.wallpaper;

/**
 * Must keep this exact package and simple name, because the platform classes refer to it by its
 * qualified name.
 */
public final class WallpaperDescription {
}
