package com.obvirio.sdk.adater.video.adapter;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.managerad.load.LoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Rewarded-video adapter over AppLovin MAX. Call getUnitId before load, because load passes the
 * stored unit id to MaxRewardedAd.getInstance.
 */
public class MaxRewardVideoAdapter extends RewardVideoAdapter {

    private static Context mContext;

    public static MaxRewardVideoAdapter newInstance(Context mContext) {

        // The context is static, so each newInstance call replaces it for every instance. load
        // casts it to Activity.
        MaxRewardVideoAdapter.mContext = mContext;
        return new MaxRewardVideoAdapter();
    }

    @Override
    public String getType() {

        return MsAdPlatform.MAX.getPlatformName();
    }

    private MaxRewardedAd rewardedAd;
    private String unitId;
    private LoadCallback callback;

    @Override
    public void load(LoadCallback<String> callback) {

        this.callback = callback;
        // The MAX ad is created, given its listener and loaded on the main thread. The listener is
        // attached before loadAd so the load events reach the callback.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                rewardedAd = MaxRewardedAd.getInstance(unitId, (Activity) mContext);
                rewardedAd.setListener(maxRewardedAdListener);
                rewardedAd.loadAd();
            }
        });
    }

    MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "VideoStarted network : " + maxAd.getNetworkName());
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "VideoCompleted network : " + maxAd.getNetworkName());
            }

        }

        //获得奖励
        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "receive the reward network : " + maxAd.getNetworkName());
            }

            // Both reward and display mark the ad as shown before mMsBaseAdListener hears of it.
            didShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdRewarded();
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "RewardedAd load success network : " + maxAd.getNetworkName());
            }

            // Load results go only to the callback from the last load call, not to
            // mMsBaseAdListener.
            callback.onLoaded(maxAd.getAdUnitId());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "RewardedAd show network : " + maxAd.getNetworkName());
            }
            didShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("RewardedAd ad hidden" + maxAd.getAdUnitId() +"network : " + maxAd.getNetworkName());
            }
            // Clears the shown flag and reloads the same MAX ad, so the next ad is requested
            // without a new load call. Its result goes to the callback kept from the last load.
            resetShown();
            rewardedAd.loadAd();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Interstitial ad click" + maxAd.getAdUnitId() + "network : " + maxAd.getNetworkName());
            }
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(unitId + "RewardedAd load fail error code : " + maxError.getCode());
            }

            // Only the MAX message is passed on; the error code is just logged.
            callback.onError(unitId, maxError.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d(maxAd.getAdUnitId() + "network : " + maxAd.getNetworkName() + "Interstitial show fail error code : " + maxError.getCode());
            }
            if (mMsBaseAdListener != null) {
                // Display failures report the MAX error code, not its message.
                mMsBaseAdListener.onAdOpenFail("show failed with code: " + maxError.getCode());
            }
        }
    };

    @Override
    public boolean isReady() {
        // False until load has created the MAX ad on the main thread.
        if (rewardedAd!=null)
            return rewardedAd.isReady();
        else
            return false;
    }

    @Override
    public void show() {

        // Does nothing if load has not created the ad yet.
        if (rewardedAd != null) {
            rewardedAd.showAd();
        }
    }

    @Override
    public void destroy() {
        // Only clears the shown flag; the MAX ad object is kept.
        resetShown();
    }

    @Override
    public void getUnitId(String unitId) {
        // Stores the unit id used by the next load.
        this.unitId=unitId;
    }

}
