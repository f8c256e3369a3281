// Test host fix: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK 35
// lacks, so WallpaperManager would not load without it.
package android.app.wallpaper

/**
 * Empty: only its name has to resolve when the shadow loads.
 */
class WallpaperDescription
