/*
 * Starts ad loads on an AmBaseAdapter and turns the adapter's LoadCallback<String> results into
 * the caller's interstitial or reward video callbacks. One lazily created instance is shared. The
 * Ms overloads keep one failure counter per ad kind. On error they re-enter themselves through
 * BaseHelper.runOnWorkThread until that counter reaches 10, then report the last message. The Am
 * overloads forward one outcome and never touch the counters. All four paths drop bid
 * notifications, and logging depends on the GlobalSettings release-log flag.
 */
package com.obvirio.sdk.managerad.load;

import android.util.Log;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAffInfo;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoLoadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that loads adapters and retries failed loads up to a fixed count before reporting
 * failure. That retry is part 001's (Ms* callbacks); the Am* overloads of part 002 report a
 * failure at once, and the Unity impls retry with a growing delay.
 */
public class LoadManager {
    /**
     * This is volatile so that a thread passing the unlocked null check also sees a fully
     * constructed instance.
     */
    private static volatile LoadManager sInstance;

    /**
     * Double-checked locking takes the lock only while the instance is null. The inner check stops
     * two racing threads from each creating one.
     */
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

    private final Map<String, CopyOnWriteArrayList<LoadCallback<AmAffInfo>>> mLoadCallbacks = new ConcurrentHashMap<>();


    /**
     * Shared by every interstitial load. It starts at 1 and is reset to 1 on success and when a
     * failure is reported.
     */
    private int interCount = 1;
    /**
     * On failure this method calls itself with the same adapter, callback and unit id. Each retry
     * therefore repeats the logging, the unit id hand-off and the load.
     */
    public void loadAdapterNowInter(AmBaseAdapter adAdapter, final MsInterstitialLoadCallback callback, String unitId) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i(" thread id " + Thread.currentThread().getId());

        // The unit id reaches the adapter before every load attempt, retries included.
        adAdapter.getUnitId(unitId);
        adAdapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(String token) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded success, token: " + token);
                // Resetting here gives the next failing request a full budget of attempts.
                interCount=1;
                callback.onLoadSuccessed(token);
            }

            @Override
            public void onError(String token, String message) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded failed, token: " + token+"message is " + message);

                Log.d("amsdk", "onError: "+interCount);
                // Starting from 1, failures seen at counts 1 through 9 each raise the counter and
                // retry. The failure seen at 10 resets it and reports, so one request makes at
                // most ten load attempts.
                if(interCount < 10) {
                    //重试机制
                    interCount++;
                    // The retry is handed to BaseHelper.runOnWorkThread rather than called inline
                    // inside the adapter's error callback. No delay is added here.
                    BaseHelper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAdapterNowInter(adAdapter,callback,unitId);
                        }
                    });
                }
                else{
                    interCount = 1;
                    // Only the message from the final failed attempt reaches the caller. Earlier
                    // messages are only logged.
                    callback.onLoadFailed(message);
                }




            }

            // Bid results are ignored. Only load success or failure reaches the caller.
            @Override
            public void onBidded(String token, double price, String auctionId, String bidResponse) {

            }
        });
    }

    /**
     * This counter is separate from interCount and is likewise shared by every reward load. It
     * starts at 1 and returns to 1 on success or when a failure is reported.
     */
    private int rewardCount = 1;
    /**
     * Unlike the interstitial retry, this path passes no unit id to the adapter, and success
     * reports no token.
     */
    public void loadAdapterNowReward(AmBaseAdapter adAdapter, final MsRewardVideoLoadCallback callback) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i(" thread id " + Thread.currentThread().getId());

        adAdapter.load(new LoadCallback<String>() {
            @Override
            public void onLoaded(String token) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded success, token: " + token);
                rewardCount = 1;
                callback.onLoadSuccessed();
            }

            @Override
            public void onError(String token, String message) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    LogHelper.i("LoadManager onLoaded failed, token: " + token+"message is " + message);

                // The budget matches interstitials: counts 1 to 9 schedule a retry, and count 10
                // resets and reports. That gives at most ten attempts per request.
                if (rewardCount < 10) {
                    BaseHelper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAdapterNowReward(adAdapter, callback);
                        }
                    });
                    // The counter is raised after the retry has been handed off, whereas the
                    // interstitial path raises it before.
                    rewardCount++;
                } else {
                    rewardCount = 1;
                    callback.onLoadFailed(message);
                }

            }

            @Override
            public void onBidded(String token, double price, String auctionId, String bidResponse) {

            }
        });
    }

    /**
     * A single attempt: success passes the token through and failure passes the message through.
     * interCount is neither read nor changed, so these calls leave the other overload's budget
     * alone.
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
     * A single reward video attempt with no unit id hand-off. rewardCount is neither read nor
     * changed here.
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
                // The first failure is final for this request. Callers wanting another attempt
                // must call again.
                callback.onLoadFailed(message);
            }

            @Override
            public void onBidded(String adToken, double price, String networkName, String creativeId) {

            }
        });
    }
}
