package com.obvirio.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseDeviceInfoHelper {

/**
 * Maps the active network to "none", "wifi", "mobile" or "unkown". Any other network type, and any
 * throwable (such as from a null context), also gives "unkown".
 * Returns "none" when there is no active network, "wifi" or "mobile" by type, and "unkown" for
 * any other type or any error, including a null context.
 */
public static String getNetWorkType(Context context) {
	 try {
         ConnectivityManager mgr = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
         if (activeNetInfo == null) {
             return "none";
         }
         if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
             return "wifi";
         else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
             return "mobile";
         } else {
             return "unkown";
         }
	 }   catch (Throwable e) {
      		return "unkown";
       }

}
    /**
     * True only when an active network reports itself available. A null context or any throwable
     * gives false.
     * False for a null context, for no active network, or when anything throws. Otherwise it
     * returns the network's availability flag.
     */
    public static boolean isNetworkConnected (Context context) {
        try {
        	   if(context==null){
        		   return false;
        	   }
               ConnectivityManager  mConnectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo    mNetworkInfo=mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo==null) {
            	return false;
			}
            return mNetworkInfo.isAvailable();
        } catch (Throwable e) {
          return false;
        }

    }


	public static boolean isNetworkAvailable(Context context) {
		return isNetworkAvailable(getActiveNetworkInfo(context));
	}

	/**
	 * Checks isConnected rather than isAvailable, and a null info counts as unavailable.
	 */
	public static boolean isNetworkAvailable(
			NetworkInfo activeNetworkInfo) {
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	   /**
	    * Returns null both when no network is active and when the lookup throws, so callers cannot
	    * tell the two apart.
	    */
	   public static NetworkInfo getActiveNetworkInfo(Context context) {
		   try {
			   ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				return cm.getActiveNetworkInfo();
		   }catch (Throwable e) {
			return null;
		}


			}

}
