/*
 * Wraps android.util.Log with one shared, changeable tag and a debug flag. The v, d, i, w and e
 * methods write only when the flag is set, while the cpLog methods write whenever the message is
 * non-null, prefixed with "cplog: ".
 */
package com.obvirio.sdk.util;

import android.util.Log;

public class LogHelper {

    /**
     * Public and mutable, so setTAG or direct assignment changes the tag for every later call from
     * any class.
     */
    public static String TAG = "AmSdk_Base_1001";
    /**
     * Off by default, so v, d, i, w and e write nothing until enableDebugMode(true) is called.
     */
    public static boolean sDebuggable = false;

    public static void enableDebugMode(boolean debug) {
        sDebuggable = debug;
    }

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void cpLogI(String info) {
        if (info != null) {
            // A null throwable means only the message is logged, with no stack trace.
            Log.i(TAG, "cplog: " + info, null);
        }
    }

    public static void cpLogW(String info) {
        if (info != null) {
            Log.w(TAG, "cplog: " + info, null);
        }
    }

    public static void cpLogE(String info) {
        if (info != null) {
            Log.e(TAG, "cplog: " + info, null);
        }
    }

    public static void v(String message) {
        if (sDebuggable) {
            Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (sDebuggable) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (sDebuggable) {
            Log.i(TAG, message);
        }
    }

    /**
     * The one-argument w and e overloads all funnel into the two-argument forms, so each level
     * checks the flag in one place.
     */
    public static void w(String msg) {
        w(msg, null);
    }

    public static void w(Throwable throwable) {
        w(null, throwable);
    }

    public static void w(String message, Throwable throwable) {
        if (sDebuggable) {
            Log.w(TAG, message, throwable);
        }
    }

    public static void e(String message) {
        e(message, null);
    }

    public static void e(Throwable throwable) {
        e(null, throwable);
    }

    public static void e(String message, Throwable throwable) {

        if (sDebuggable) {
            Log.e(TAG, message, throwable);
        }

    }
}
