// Stand-in for the API-36 class android.app.wallpaper.WallpaperDescription, which the host's
// Android 15 jar lacks but Robolectric's wallpaper shadow refers to. With it on the class path,
// Activity.getWallpaper() returns null under Robolectric instead of throwing NoClassDefFoundError.
package android.app.wallpaper;

/**
 * Declares no members, unlike the platform class.
 */
public final class WallpaperDescription {
}
