package com.obvirio.sdk.adater.interstitial.adapter;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.managerad.load.LoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * @apiNote max 插页广告实现
 */
public class MaxInterstitailAdapter extends AmBaseAdapter {
    private LoadCallback callback;
    private Context mContext;
    String unitId;

    public static MaxInterstitailAdapter newInstance(Context context) {
        return new MaxInterstitailAdapter(context);
    }

    private MaxInterstitailAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public String getType() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public AmAdType getAdType() {

        return null;
    }

    MaxInterstitialAd maxInterstitialAd;

    /**
     * Each call stores the callback and builds a new MaxInterstitialAd on the main thread. unitId
     * must be set through getUnitId first, and mContext must be an Activity or the cast fails.
     */
    @Override
    public void load(final LoadCallback<String> callback) {

        this.callback = callback;
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                maxInterstitialAd = new MaxInterstitialAd(unitId, (Activity) mContext);
                maxInterstitialAd.setListener(maxAdListener);
                maxInterstitialAd.loadAd();
            }
        });
    }

    /**
     * One listener is shared by all loads. callback and mMsBaseAdListener are read when an event
     * fires, so the callback from the latest load() gets the result.
     */
    MaxAdListener maxAdListener = new MaxAdListener()
    {
        @Override
        public void onAdLoaded(final MaxAd ad)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(ad.getAdUnitId() + "Interstitial load success network : " + ad.getNetworkName());
            }
            callback.onLoaded(ad.getAdUnitId());
        }

        @Override
        public void onAdDisplayed(final MaxAd ad)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(ad.getAdUnitId() + "Interstitial show network : " + ad.getNetworkName());
            }
            didShown();
            if(mMsBaseAdListener != null) mMsBaseAdListener.onAdOpened();
        }

        @Override
        public void onAdHidden(final MaxAd ad)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Interstitial ad hidden" + ad.getAdUnitId() + "network : " + ad.getNetworkName());
            }
            // After the ad closes, clear the shown flag and start loading the next ad, so isReady
            // can turn true again for the following show.
            resetShown();
            maxInterstitialAd.loadAd();
            if(mMsBaseAdListener != null) mMsBaseAdListener.onAdClosed();
        }

        @Override
        public void onAdClicked(final MaxAd ad)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Interstitial ad click" + ad.getAdUnitId() + "network : " + ad.getNetworkName());
            }
            if(mMsBaseAdListener != null) mMsBaseAdListener.onAdClicked();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(adUnitId + "Interstitial load fail error code : " + error.getCode());
            }
            callback.onError(adUnitId,error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(ad.getAdUnitId() + "network : " + ad.getNetworkName() + "Interstitial show fail error code : " + error.getCode());
            }
            //展示出错
            if(mMsBaseAdListener != null) mMsBaseAdListener.onAdOpenFail("show failed with code: "+error.getCode());
        }
    };
    /**
     * Stays false until load() has created the ad object on the main thread.
     */
    @Override
    public boolean isReady() {

        return maxInterstitialAd != null ? maxInterstitialAd.isReady() : false;
    }

    @Override
    public void show() {
        // Calling show before an ad is loaded does nothing, and no listener is notified.
        if (!isReady()) return;

        maxInterstitialAd.showAd();
    }

    private String targetShowAdapterStr = "";

    /**
     * Only clears the shown flag. The MaxInterstitialAd instance is kept.
     */
    @Override
    public void destroy() {
        LogHelper.i(" destroy exec in" + MaxInterstitailAdapter.class.getSimpleName());
        resetShown();
    }

    /**
     * Despite its name, this sets the unit id used by the next load().
     */
    @Override
    public void getUnitId(String adsId) {
        this.unitId = adsId;
    }
}
