/*
 * Wraps one AppLovin MAX app-open ad unit. The constructor starts loading an ad at once.
 * showAdIfReady shows a loaded ad or starts another load, and closing an ad starts loading the
 * next one. Every listener event is logged and forwarded to Unity through the MaxOpenAdManager
 * singleton under an "openAd_" message name.
 */
package com.obvirio.sdk.unity.openAd;

import android.content.Context;

import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

public class ExampleAppOpenManager implements MaxAdListener {

    /**
     * Public because MaxOpenAdManager attaches it as the extra argument of each Unity message.
     */
    public String cpUnitId;
    private final Context context;
    private MaxAppOpenAd appOpenAd;

    /**
     * MaxOpenAdManager creates this only inside the SDK initialization callback.
     */
    public ExampleAppOpenManager(Context context, String unitId) {
        this.context = context;
        this.cpUnitId = unitId;
        // Initialize a MaxAppOpenAd object with given ad unit ID and set the callback
        appOpenAd = new MaxAppOpenAd(cpUnitId, context);
        appOpenAd.setListener(this);
        // Load the first ad
        appOpenAd.loadAd();

    }

    /**
     * If an ad is ready to be displayed, display it.
     * Otherwise, start loading an ad.
     */
    public void showAdIfReady() {
        // Returns without loading anything when the SDK is not initialized, so no ad is queued for
        // later.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) {
            return;
        }

        if (appOpenAd.isReady()) {
            // The unit id is also passed as the placement name for this show.
            appOpenAd.showAd(cpUnitId);
        } else {
            // Not ready to show an ad, so load one.
            appOpenAd.loadAd();
        }
    }

    ///region MaxAdListener
    @Override
    public void onAdLoaded(final MaxAd ad) {
        LogHelper.d("open ad load success" + ad.getAdUnitId());
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_loadSuccess","open Ad load Success,network name : " + ad.getNetworkName());
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        LogHelper.d("open ad show success" + ad.getAdUnitId());
        // Reported once the ad is on screen, so a failed show reports only openAd_showFail.
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_showSuccess", "open ad show");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Loads the next ad as soon as one is dismissed, so a following showAdIfReady can show it
        // without waiting.
        if (appOpenAd != null) {
            appOpenAd.loadAd();
        }
        LogHelper.d("open ad hidden close" + ad.getAdUnitId());
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_close", "open ad close " + ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        LogHelper.d("open ad click" + ad.getAdUnitId());
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_click", "open ad click : " + ad.getNetworkName());
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        LogHelper.d("open ad load fail, code : "+error.getCode()+ " message: "+ error.getMessage());
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_loadFail", "open ad load fail," + "code : " + error.getCode() + " message: " + error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        LogHelper.d("open ad show fail, code : "+error.getCode()+ " message: "+ error.getMessage());
        MaxOpenAdManager.getInstance().sendPolyCallback("openAd_showFail", "open ad show fail," + "code : " + error.getCode() + " message: " + error.getMessage());
    }
    ///endregion
}
