/*
 * Reads the top safe inset of the window's display cutout once and caches it in static fields
 * shared by all activities. hasBangsInStatusBar must have succeeded, on API 28 or later, before
 * getBangsHeight reports anything but 0.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Finds a display cutout (a notch, "bangs") at the top of the screen, once, so the top banner can
 * be placed below it.
 */
public class MsBangsHelper {

    private static boolean sCheckedBangs;
    private static int sBangsHeight;

    public static boolean isCheckedBangs() {
        return sCheckedBangs;
    }

    /**
     * Looks at the window's cutout the first time only; later calls answer from that check. The
     * check counts only once the window is attached and reports its insets.
     */
    public static boolean hasBangsInStatusBar(Activity activity) {
        // Below API 28 nothing is read, so the answer stays false and the height stays 0.
        if (!sCheckedBangs && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Insets are null until the window is attached. In that case the checked flag stays
            // false, so a later call tries again.
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                sBangsHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
                sCheckedBangs = true;
            }
        }
        return sBangsHeight > 0;
    }

    /**
     * The cutout's height in pixels, 0 without one or before the check.
     */
    public static int getBangsHeight() {
        return sBangsHeight;
    }
}
