package com.obvirio.sdk.adater.video.adapter;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.managerad.load.LoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * Wraps an AppLovin MAX rewarded ad for RewardVideoAdapter. It reports through the LoadCallback,
 * mMsBaseAdListener and the optional Unity proxy.
 * Rewarded-video adapter over AppLovin MAX. Call getUnitId before load, because load passes the
 * stored unit id to MaxRewardedAd.getInstance.
 */
public class MaxRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Each instance keeps the context it was made with.
     */
    private Context mContext;
    private MaxRewardedAd rewardedAd;
    private LoadCallback callback;
    private String unitId;
    private MsPolyProxyCallback polyProxyCallback;

    public static MaxRewardVideoAdapter newInstance(Context context){
        // load casts the context to Activity.
        MaxRewardVideoAdapter adapter = new MaxRewardVideoAdapter();
        adapter.mContext = context;
        return adapter;
    }

    @Override
    public String getType() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public void load(LoadCallback<String> callback) {
        // Each load replaces the stored callback, so only the latest caller gets the load result.
        this.callback = callback;
        // The MAX ad is created, given its listener and loaded on the main thread. The listener is
        // attached before loadAd so the load events reach the callback.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (polyProxyCallback != null){
                    polyProxyCallback.invokeUnitySendMessage("rewarded_load","max rewarded load start",unitId);
                }

                // getInstance returns the shared MAX rewarded object for this unit id. Setting the
                // listeners below replaces any listeners attached earlier for the same unit.
                rewardedAd = MaxRewardedAd.getInstance( unitId, (Activity) mContext);
                rewardedAd.setListener(maxRewardedAdListener);
                rewardedAd.setRevenueListener(maxAdRevenueListener);
                rewardedAd.loadAd();
            }
        });
    }

    MaxAdRevenueListener maxAdRevenueListener  = new MaxAdRevenueListener() {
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
            // This is tagged with the adapter's unitId rather than the ad's own unit id.
            if (polyProxyCallback != null)polyProxyCallback.invokeUnitySendMessage("revenue_paid",logString,unitId);
        }
    };


    MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "VideoStarted network : " +ad.getNetworkName());
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "VideoCompleted network : " +ad.getNetworkName());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            //receive the reward
            //获得奖励
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "receive the reward network : " +ad.getNetworkName()+" reward : "+reward.toString());
            // The shown mark is set here as well as in onAdDisplayed. Either path is cleared again
            // by onAdHidden or destroy.
            // Both reward and display mark the ad as shown before mMsBaseAdListener hears of it.
            didShown();
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdRewarded();
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "RewardedAd load success network : " +ad.getNetworkName());
            // Passes the loaded ad's unit id, which MAX reports, back to the caller.
            // Load results go only to the callback from the last load call, not to
            // mMsBaseAdListener.
            callback.onLoaded(ad.getAdUnitId());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "RewardedAd show network : " +ad.getNetworkName());
            didShown();
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdOpened();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
// rewarded ad is hidden.
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d("RewardedAd ad hidden" + ad.getAdUnitId() + "network : " +ad.getNetworkName());
            // Clears the shown flag and reloads the same MAX ad, so the next ad is requested
            // without a new load call. Its result goes to the callback kept from the last load.
            resetShown();
            rewardedAd.loadAd();
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdClosed();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d("Interstitial ad click" + ad.getAdUnitId() + "network : " +ad.getNetworkName());
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdClicked();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
// Rewarded ad failed to load
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(adUnitId + "RewardedAd load fail error code : " + error.getCode());
            // The code and message are joined without a separator, e.g. 204 with "No fill" gives
            // "204No fill".
            callback.onError(adUnitId,error.getCode()+error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())LogHelper.d(ad.getAdUnitId() + "network : " + ad.getNetworkName() + "Interstitial show fail error code : " + error.getCode());
            // Display failures report the MAX error code, not its message.
            if (mMsBaseAdListener != null )mMsBaseAdListener.onAdOpenFail("show failed with code: " + error.getCode());
        }
    };

    @Override
    public boolean isReady() {
        // False until load has created the MAX ad on the main thread.
        if (rewardedAd !=null ){
            return rewardedAd.isReady();
        }else{
            return false;
        }
    }

    @Override
    public void show() {
        // This only guards against no load having started; readiness is not checked before showAd.
        // Does nothing if load has not created the ad yet.
        if (rewardedAd !=null ){
            rewardedAd.showAd();
        }
    }

    @Override
    public void destroy() {
        // Only the shown mark is cleared; the rewarded ad object and its listeners stay attached.
        // Only clears the shown flag; the MAX ad object is kept.
        resetShown();
    }

    /**
     * Despite its name this is a setter, and load reads the value it stores.
     */
    @Override
    public void getUnitId(String unitId) {
        // Stores the unit id used by the next load.
        this.unitId = unitId;
    }

    @Override
    public void getPolyProxyCallback(MsPolyProxyCallback proxyCallback) {
        this.polyProxyCallback = proxyCallback;
    }
}
