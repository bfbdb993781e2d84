package com.obvirio.sdk.managerad.load;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;

public class LoadManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LoadManager sInstance;

    public static LoadManager getInstance() {
        if (sInstance == null) {
            synchronized (LoadManager.class) {
                if (sInstance == null) {
                    sInstance = new LoadManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Calls getUnitId with instanceId before starting the load. Only the interstitial callback
     * receives the ad token on success; bid results are ignored.
     */
    public void loadAdapterNowInter(AmBaseAdapter adAdapter, final AmInterstitialLoadCallback callback, String instanceId) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i(" thread id " + Thread.currentThread().getId());
        adAdapter.getUnitId(instanceId);
        adAdapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(String adToken) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded success, token: " + adToken);
                callback.onLoadSuccessed(adToken);
            }

            @Override
            public void onError(String adToken, String message) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded failed, token: " + adToken + "message is " + message);
                callback.onLoadFailed(message);
            }

            @Override
            public void onBidded(String adToken, double price, String networkName, String creativeId) {

            }
        });
    }

    /**
     * Same flow as the interstitial load, without the getUnitId step, and success carries no
     * token.
     */
    public void loadAdapterNowReward(AmBaseAdapter adAdapter, final AmRewardVideoLoadCallback callback) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i(" thread id " + Thread.currentThread().getId());
        adAdapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(String adToken) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded success, token: " + adToken);
                callback.onLoadSuccessed();
            }

            @Override
            public void onError(String adToken, String message) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded failed, token: " + adToken + "message is " + message);
                callback.onLoadFailed(message);
            }

            @Override
            public void onBidded(String adToken, double price, String networkName, String creativeId) {

            }
        });
    }
}
