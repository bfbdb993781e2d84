/*
 * Detects optional ad libraries at runtime by trying to load a known class by name. For MAX, a
 * missing library logs an error and returns false.
 */
package com.obvirio.sdk.hepler;

import android.util.Log;

public class AdUnionCheckHelper {

    private static final String TAG = "AdUnionCheck==";

    public static boolean hasMaxMediation() {
        boolean success = hasClass("com.applovin.sdk.AppLovinSdk");
        if (!success) {
            Log.e(TAG, "max has not improved, please check it ");
        }
        return success;
    }

    public static boolean hasClass(String path) {
        boolean succeed = true;
        try {
            // Class.forName also runs the class's static initialisation. Catching Throwable means
            // not-found, linkage and initialiser errors all count as absent.
            Class.forName(path);
        } catch (Throwable e) {
            succeed = false;
        }
        return succeed;
    }
}
