package com.obvirio.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseDeviceInfoHelper {

    /**
     * Returns "none" when there is no active network, "wifi" or "mobile" by type, and "unkown" for
     * any other type or any error, including a null context.
     */
    public static String getNetWorkType(Context ctx) {
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info == null) {
                return "none";
            }
            else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                return "mobile";
            } else
                return "unkown";
        } catch (Throwable e) {
            return "unkown";
        }

    }

    /**
     * False for a null context, for no active network, or when anything throws. Otherwise it
     * returns the network's availability flag.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) {
                return false;
            }
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo == null) {
                return false;
            }
            return mNetworkInfo.isAvailable();
        } catch (Throwable e) {
            return false;
        }
    }
}
