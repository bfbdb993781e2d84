package com.obvirio.sdk.adater.interstitial.adapter;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.managerad.load.LoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * @apiNote max 插页广告实现
 * Wraps one AppLovin MAX interstitial for AmBaseAdapter. Load results go to the LoadCallback,
 * display events go to mMsBaseAdListener, and load/revenue strings go to the Unity proxy when one
 * is set.
 */
public class MaxInterstitailAdapter extends AmBaseAdapter {

    MaxInterstitialAd maxInterstitialAd;
    private LoadCallback callback;
    private Context mContext;
    String unitId;
    private String targetShowAdapterStr = "";
    private MsPolyProxyCallback polyProxyCallback;

    public static MaxInterstitailAdapter newInstance(Context context){
        return new MaxInterstitailAdapter(context);
    }

    /**
     * Instances come only from newInstance. The context is cast to Activity at load time, so it
     * has to be an Activity.
     */
    private MaxInterstitailAdapter(Context context){
        mContext = context;
    }

    @Override
    public String getType() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public AmAdType getAdType() {
        return null;
    }

    /**
     * Each call stores the callback and builds a new MaxInterstitialAd on the main thread. unitId
     * must be set through getUnitId first, and mContext must be an Activity or the cast fails.
     */
    @Override
    public void load(LoadCallback<String> callback) {
        // Each load replaces the stored callback, so load results only reach the most recent
        // caller.
        this.callback = callback;
        // The MAX ad object is created, wired and loaded on the main thread.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (polyProxyCallback != null){
                    polyProxyCallback.invokeUnitySendMessage("interstitial_load","maxInterstitial load start",unitId);
                }


                // A fresh ad object is built on every load and the previous one is destroyed. It
                // uses whatever unitId getUnitId last stored.
                if (maxInterstitialAd != null) maxInterstitialAd.destroy();
                maxInterstitialAd = new MaxInterstitialAd(unitId, (Activity) mContext
                );
                // Both listeners are attached before loadAd so that no load or revenue event fires
                // unobserved.
                maxInterstitialAd.setListener(maxAdListener);
                maxInterstitialAd.setRevenueListener(maxAdRevenueListener);
                maxInterstitialAd.loadAd();
            }
        });
    }

    MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            double revenue = ad.getRevenue();
            String countryCode = AppLovinSdk.getInstance(mContext).getConfiguration().getCountryCode();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            MaxAdFormat adFormat = ad.getFormat();
            String placement = ad.getPlacement();
            String networkPlacement = ad.getNetworkPlacement();

            // The string is colon-separated key:value pairs, e.g.
            // "revenue:0.0125:countryCode:US:networkName:...".
            String logString = "revenue:" + revenue + ":countryCode:" + countryCode + ":networkName:" + networkName + ":adUnitId:" + adUnitId + ":adFormat:" + adFormat.getLabel() + ":placement:" + placement + ":networkPlacement:" + networkPlacement;
            LogHelper.d(logString);
            // This is tagged with the unitId set on the adapter, not the ad's own unit id.
            if (polyProxyCallback != null)polyProxyCallback.invokeUnitySendMessage("revenue_paid",logString,unitId);
        }
    };

    /**
     * One listener is shared by all loads. callback and mMsBaseAdListener are read when an event
     * fires, so the callback from the latest load() gets the result.
     */
    MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
// Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "Interstitial load success network : " +ad.getNetworkName());
            callback.onLoaded(ad.getAdUnitId());
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // Interstitial ad failed to load
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(adUnitId + "Interstitial load fail error code : " + error.getCode());
            // The code and message are joined without a separator, e.g. code 204 with "No fill"
            // becomes "204No fill".
            callback.onError(adUnitId,error.getCode()+error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "network : " + ad.getNetworkName() + "Interstitial show fail error code : " + error.getCode());
            //展示出错
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdOpenFail("show failed with code: " + error.getCode());
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "Interstitial show network : " +ad.getNetworkName());
            // Marks the ad as shown. onAdHidden and destroy clear that mark again.
            didShown();
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdOpened();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d("Interstitial ad click" + ad.getAdUnitId() + "network : " +ad.getNetworkName());
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdClicked();
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
// Interstitial ad is hidden.
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d("Interstitial ad hidden" + ad.getAdUnitId() + "network : " +ad.getNetworkName());
            // After the ad closes, clear the shown flag. The next ad is loaded by the wrapper, or
            // by the wrapper's owner, through a fresh load call.
            resetShown();
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdClosed();
        }
    };

    /**
     * Stays false until load() has created the ad object on the main thread.
     */
    @Override
    public boolean isReady() {
        if (maxInterstitialAd!=null){
            return maxInterstitialAd.isReady();
        }else{
            return false;
        }

    }

    @Override
    public void show() {
        // Nothing happens when no ad is loaded or ready, and no failure callback is fired.
        // Calling show before an ad is loaded does nothing, and no listener is notified.
        if (!isReady()){
            return;
        }

        maxInterstitialAd.showAd();
    }

    @Override
    public void destroy() {
        LogHelper.i(" destroy exec in"+ MaxInterstitailAdapter.class.getSimpleName());

        // Clears the shown mark and destroys the MAX ad object, with its listeners.
        resetShown();
        if (maxInterstitialAd != null) maxInterstitialAd.destroy();
    }

    /**
     * Despite its name this is a setter. It has to run before load, which reads unitId.
     * Despite its name, this sets the unit id used by the next load().
     */
    @Override
    public void getUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void getPolyProxyCallback(MsPolyProxyCallback proxyCallback) {
        this.polyProxyCallback = proxyCallback;
    }
}
