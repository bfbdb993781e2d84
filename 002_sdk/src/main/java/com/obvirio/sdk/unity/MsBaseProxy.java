/*
 * Static bridge between a game engine's script layer and the ad, open-ad and billing singletons.
 * bindSDKWithPolyProxyCallback must run first: it starts SDK initialisation and hands the game
 * Activity and the message callback to the banner, interstitial, reward and open-ad managers.
 * After that, the other static calls forward a space or platform id to the matching singleton, and
 * the bottom banner is filtered by a device check. Shared state is the weakly held Activity, the
 * orientation captured at bind time, and an engine-type number that this class only stores and
 * reads back.
 */
package com.obvirio.sdk.unity;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.listener.AmSdkInitializationListener;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.ad.AmGameEasyBanner;
import com.obvirio.sdk.unity.ad.MsSDKUnityBannerImpl;
import com.obvirio.sdk.unity.ad.MsSDKUnityInterstitialImpl;
import com.obvirio.sdk.unity.ad.MsSDKUnityVideoImpl;
import com.obvirio.sdk.unity.billing.GoogleBilling;
import com.obvirio.sdk.unity.openAd.MaxOpenAdManager;
import com.obvirio.sdk.util.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class MsBaseProxy {
    public static final String TAG = "MsPolyProxy ===>";

    /**
     * Held weakly so this static field does not keep a destroyed Activity alive; getActivity
     * returns null before any set and once the Activity has been collected.
     */
    public static WeakReference<Activity> sActivity;

    //Android_SDK_PrivacyPolicy_TermService_Support_Need
    public static final String Function_User_Is_European_User = "user_is_european_union";
    public static final String Function_User_IsNot_European_User = "user_not_is_european_union";
    public static final String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";
    /**
     * Stays -1 until bindSDKWithPolyProxyCallback stores the Activity's Configuration orientation,
     * and nothing here refreshes it on later rotations.
     */
    public static int sActivityOrentation = -1;

    public static void unityLogi(String str,String content){
        LogHelper.i(str+content);
    }


    public static Activity getActivity() {
        return sActivity != null ? sActivity.get() : null;
    }

    /**
     * A null argument is ignored, so the previous Activity stays. Otherwise the reference is
     * replaced when it was never set, was collected, or pointed to a different Activity, since
     * clear makes the following get return null. Passing the same Activity again keeps the
     * existing reference.
     */
    public static void setActivity(Activity activity) {
        if (activity == null) return;
        if (sActivity == null) {
            sActivity = new WeakReference<>(activity);
        } else {
            if (sActivity.get() != null && sActivity.get() != activity)
                sActivity.clear();
            if (sActivity.get() == null) {
                sActivity = new WeakReference<>(activity);
            }
        }
    }

    /**
     * Defaults to 0; this class only stores and returns it.
     */
    private static int sGameEngineType = 0;

    public static int getGameEngineType() {
        return sGameEngineType;
    }

    public static void setGameEngineType(int engineType) {
        sGameEngineType = engineType;
    }


    /**
     * Does nothing when the Activity is null: no init starts, and the ad managers keep whatever
     * Activity and callback they had before.
     */
    public static void bindSDKWithPolyProxyCallback(Activity sGameActivity, final MsPolyProxyCallback polyProxyCallback) {
        if (sGameActivity != null) {
            setActivity(sGameActivity);
            // Both outcomes reach the engine under the same message name, MS_Init_Complete, with
            // either "success" or the failure detail as the argument; a null callback drops the
            // report.
            AmSDK.initAd(sGameActivity, new AmSdkInitializationListener() {
                @Override
                public void onInitializationSuccess() {
                    if (polyProxyCallback != null) {

                            polyProxyCallback.invokeUnitySendMessage("MS_Init_Complete","success","");

                    }
                }

                @Override
                public void onInitializationFail(String errorDetail) {
                    if (polyProxyCallback != null) {
                        polyProxyCallback.invokeUnitySendMessage("MS_Init_Complete",errorDetail,"");
                    }
                }
            });
            // Every manager gets the same Activity and callback, and these calls run right after
            // initAd is issued, without waiting for its result.
            AmGameEasyBanner.getInstance().setGameActivity(sGameActivity);
            AmGameEasyBanner.getInstance().setPolyProxyCallback(polyProxyCallback);

            MsSDKUnityInterstitialImpl.getInstance().setGameActivity(sGameActivity);
            MsSDKUnityInterstitialImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

            MsSDKUnityVideoImpl.getInstance().setGameActivity(sGameActivity);
            MsSDKUnityVideoImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

            MaxOpenAdManager.getInstance().setGameActivity(sGameActivity);
            MaxOpenAdManager.getInstance().setPolyProxyCallback(polyProxyCallback);

            // android 横屏\竖屏
            sActivityOrentation = sGameActivity.getResources().getConfiguration().orientation;
            // Diagnostic output is written only when the release-log flag in GlobalSettings is on.
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                Log.i(TAG, "iniSDK, GameActivity orientation:" + sActivityOrentation);
                unityLogi(TAG,"iniSDK, GameActivity :" + sGameActivity.getClass().getSimpleName());
                unityLogi(TAG,"iniSDK,  PackageName :" + sGameActivity.getPackageName());
            }


        }
    }

    //Android_SDK_Lifecycle_Need
    public static void onApplicationFocus(boolean hasFocus) {
        // Only the banner, video and interstitial managers receive focus changes; the open-ad
        // manager is not notified here.
        AmGameEasyBanner.getInstance().onApplicationFocus(hasFocus);
        MsSDKUnityVideoImpl.getInstance().onApplicationFocus(hasFocus);
        MsSDKUnityInterstitialImpl.getInstance().onApplicationFocus(hasFocus);
    }

    public static void setApplicationDefaultFoucus(boolean hasFocus) {
        // Writes the banner's focus field directly, without the handling that onApplicationFocus
        // triggers.
        AmGameEasyBanner.getInstance().isAppFocus = hasFocus;
    }


    //Android_SDK_Reward_Need
    public static void initReward(String spaceId) {
        // Loading and showing are separate calls, and isRewardReady lets the engine check between
        // them with the same space id.
        MsSDKUnityVideoImpl.getInstance().loadReward(spaceId);
    }

    public static void showRewardVideo(String spaceId) {
        MsSDKUnityVideoImpl.getInstance().showReward(spaceId);
    }

    public static boolean isRewardReady(String spaceId) {
        return MsSDKUnityVideoImpl.getInstance().isReady(spaceId);
    }

    //////////////////new banner //////////////////
    // position 0 = top, 1 = bottom
    public static void hideTopBanner() {
        AmGameEasyBanner.getInstance().hideBanner(MsSDKUnityBannerImpl.Banner_Layout_Top);
    }

    public static void hideBottomBanner() {
        AmGameEasyBanner.getInstance().hideBanner(MsSDKUnityBannerImpl.Banner_Layout_Bottom);
    }

    /**
     * Unlike showBottomBanner, this path has no device check.
     */
    public static void showTopBanner(String platfromId) {
        AmGameEasyBanner.getInstance().showBanner(platfromId, MsSDKUnityBannerImpl.Banner_Layout_Top);

    }

    public static void showBottomBanner(String platfromId) {
        // On a device matched by isExcludedDevice the call returns before the banner manager is
        // reached, so no bottom banner is loaded or shown and no banner event comes from this
        // call.
        if (isExcludedDevice()) {
            Log.i(TAG, "showBottomBanner: 设备屏蔽，不加载显示banner");
            return;
        }
        AmGameEasyBanner.getInstance().showBanner(platfromId, MsSDKUnityBannerImpl.Banner_Layout_Bottom);
    }


    public static void initInter(String spaceId) {
        MsSDKUnityInterstitialImpl.getInstance().loadInter(spaceId);
    }

    public static boolean isInterstitialReady(String spaceId) {
        return MsSDKUnityInterstitialImpl.getInstance().isReady(spaceId);
    }

    public static void showInterstitial(String spaceId) {
        MsSDKUnityInterstitialImpl.getInstance().showInterstitial(spaceId);
    }


    public static void setTopBannerTopPadding(int padding) {
        AmGameEasyBanner.getInstance().setTopBannerTopPadding(padding);
    }

    /**
     * 隐藏Banner (仅支持APP主动隐藏)
     */
    public static void removeBanner(String type) {
        AmGameEasyBanner.getInstance().removeBanner(type);
    }

    //////////////////////// app open ////////////////////////////////
    public static void initOpenAd(String spaceId) {
        MaxOpenAdManager.getInstance().initOpenAd(spaceId);
    }

    public static void showOpenAd() {
        MaxOpenAdManager.getInstance().showOpenAd();
    }

    public static void exitAndroidApp() {
        // Kills the current process at once, so no Activity lifecycle callbacks run before it
        // ends.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void setDebuggable(boolean debuggable) {
        AmSDK.setDebuggable(debuggable);
    }

    // Finds the first non-paused activity via ActivityThread reflection
    public static Activity getCurrentActivity() {
        // Reads internal framework fields by reflection, so any missing class, method or field, or
        // a failed cast, lands in the catch and yields null instead of throwing.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            // Returns the activity of the first record whose paused flag is false, in the map's
            // iteration order; if every record is paused or the map is empty, the loop ends and
            // null is returned.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static void billingPay(String priceID) {
        // Passes the price id unchanged to the GoogleBilling singleton.
        GoogleBilling.getInstance().billingPay(priceID);
    }

    public static void isBillingHistory() {
        // Only sets a flag on GoogleBilling; this call starts no query and returns nothing.
        GoogleBilling.getInstance().setIsHistoryCallback(true);
    }

    //判断设备是否不支持
    private static boolean isExcludedDevice() {
        // Entries are lowercase so they can be compared with the lowercased Build values below.
        String[] deviceList = new String[]{"a12s", "galaxy a12", "galaxy tab4 7.0", "galaxy core", "galaxy core 2", "galaxy grand2", "tab 2 a7-30hc", "galaxy note 8.0", "l90", "galaxy note2", "galaxy ace4", "galaxy tab3v 7.0", "chc-u23", "galaxy s4 mini", "mediapad", "galaxy tab3 7.0", "l20"};
        String deviceName = Build.DEVICE.toLowerCase();
        String deviceModel = Build.MODEL.toLowerCase();
        for (String device : deviceList) {
            // These are two different tests: an entry matches when it contains the device codename
            // as a substring, or when it equals the model name exactly. For example, a model of
            // "L90" lowercases to "l90", equals an entry, and the method returns true.
            if (device.contains(deviceName) || device.equals(deviceModel)) {
                return true;
            }
        }
        return false;
    }
}
