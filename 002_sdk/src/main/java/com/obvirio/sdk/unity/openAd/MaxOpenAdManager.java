/*
 * Process-wide entry point for app-open ads. The host sets the activity and the Unity callback.
 * initOpenAd then initializes the AppLovin SDK and creates the ExampleAppOpenManager in the
 * completion callback, and showOpenAd passes show requests to that manager. sendPolyCallback is
 * the path by which the manager's ad events reach Unity.
 */
package com.obvirio.sdk.unity.openAd;

import android.app.Activity;

import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class MaxOpenAdManager {

    private static volatile MaxOpenAdManager instance = null;
    private Activity mGameActivity;
    private ExampleAppOpenManager appOpenManager;

    private MsPolyProxyCallback polyProxyCallback;

    public static MaxOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (MaxOpenAdManager.class) {
                if (instance == null) {
                    instance = new MaxOpenAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be set before initOpenAd, which passes this activity to the SDK and to the ad manager.
     */
    public void setGameActivity(Activity activity) {
        this.mGameActivity = activity;
    }

    public void setPolyProxyCallback(MsPolyProxyCallback callback) {
        this.polyProxyCallback = callback;
    }

    /**
     * appOpenManager stays null until the SDK reports initialization, so a showOpenAd call before
     * that does nothing.
     */
    public void initOpenAd(String unitId) {
        AppLovinSdk.initializeSdk(mGameActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads

                appOpenManager = new ExampleAppOpenManager(mGameActivity, unitId);
                LogHelper.d("open init callback : " + configuration.toString());
            }
        });
    }


    public void showOpenAd() {
        // Guards against calls made before initialization has finished.
        if (appOpenManager != null) {
            appOpenManager.showAdIfReady();
        }
    }


    public void sendPolyCallback(String function, String message) {
        if (polyProxyCallback != null) {
            // Every message carries the managed ad unit id as its third argument.
            polyProxyCallback.invokeUnitySendMessage(function, message, appOpenManager.cpUnitId);
        }
    }
}
