/*
 * Wraps one rewarded video adapter that is loaded on a worker thread and played on the main
 * thread. The load path creates the adapter with MaxRewardVideoAdapter.newInstance, gives it the
 * unit id and calls the inherited loadRewardAd. That happens in the three-argument constructor
 * taking MsRewardVideoLoadCallback, or in setLoadCallback after the simple constructor. show gates
 * repeated taps, then playAd attaches a fresh MsBaseAdListener that turns adapter events into
 * AmRewardVideoAdListener calls. The shared isRewardCallback flag lets the close event report
 * whether the user ended without a reward. mAdPeekStamp is refreshed on playback and validation,
 * and every adapter event calls resetAdPeekTemp.
 */
package com.obvirio.sdk.wrapper.video;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.MsBaseAdListener;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.video.adapter.MaxRewardVideoAdapter;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.AmBaseWrapper;

/**
 *  Video Ads
 */
public class MsRewardVideoWrapper extends AmBaseWrapper<AmRewardVideoLoadCallback> {
    /**
     * Assigned only when activity and unitId are both non-null; setLoadCallback builds the adapter
     * from it.
     */
    private Activity mActivity;
    /**
     * Unit id handed to the adapter before each load and included in the event log lines.
     */
    private String mCpPlacement;
    private int mConfigMissedCount = 0;

    /**
     * Load-result callback passed to loadRewardAd; it stays null when only the simple constructor
     * was used.
     */
    private AmRewardVideoLoadCallback msRewardVideoLoadCallback;
    // 广告返回播放状态回调
    private AmRewardVideoAdListener mAdListener;
    // 当前奖励广告适配器
    private AmBaseAdapter mPeekedRewardVideoAdapter;
    // 当前是否播放完成，获得奖励
    private boolean isRewardCallback = false;

    /**
     * A null activity throws. A null unitId or callback logs and returns, leaving the adapter
     * null, so no load starts and isReady stays false.
     */
    protected MsRewardVideoWrapper(Activity activity, final String unitId, final MsRewardVideoLoadCallback msRewardVideoLoadCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (unitId == null) {
            LogHelper.i("unitId  is null");
            return;
        }
        if (msRewardVideoLoadCallback == null) {
            LogHelper.cpLogE("MsInterstitialLoadCallback is null");
            return;
        }
        mCpPlacement = unitId;
        mActivity = activity;
        this.msRewardVideoLoadCallback = msRewardVideoLoadCallback;
        mPeekedRewardVideoAdapter = MaxRewardVideoAdapter.newInstance(activity);
        // The unit id is set before loadRewardAd on the same worker thread, so the load always
        // sees it.
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                mPeekedRewardVideoAdapter.getUnitId(unitId);
                loadRewardAd(mPeekedRewardVideoAdapter, msRewardVideoLoadCallback);
            }
        });
    }

    /**
     * Same checks as the constructor above, but it only creates the adapter: no unit id is set and
     * no load is started here.
     */
    protected MsRewardVideoWrapper(
            Activity activity,
            String unitId,
            AmRewardVideoLoadCallback msRewardVideoLoadCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (unitId == null) {
            LogHelper.i("unitId  is null");
            return;
        }
        if (msRewardVideoLoadCallback == null) {
            LogHelper.cpLogE("MsInterstitialLoadCallback is null");
            return;
        }
        mCpPlacement = unitId;
        mActivity = activity;
        this.msRewardVideoLoadCallback = msRewardVideoLoadCallback;
        mPeekedRewardVideoAdapter = MaxRewardVideoAdapter.newInstance(activity);
    }

    /**
     * 以简单模式创建 MsRewardVideoWrapper
     *
     * @param activity
     * @param unitId
     */
    public MsRewardVideoWrapper(
            Activity activity,
            String unitId) {
        // Simple mode creates no adapter, so isReady returns false and show only logs until
        // setLoadCallback is called.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (unitId == null) {
            LogHelper.i("unitId  is null");
            return;
        }
        mCpPlacement = unitId;
        mActivity = activity;
    }

    /**
     * @param msRewardVideoLoadCallback 设置广告请求数据回调状态
     * @param polyProxyCallback 设置广告第三方回调状态
     */
    public void setLoadCallback(AmRewardVideoLoadCallback msRewardVideoLoadCallback, MsPolyProxyCallback polyProxyCallback) {
        // Each call replaces the adapter with a new instance, so an ad loaded by an earlier call
        // is no longer reachable from this wrapper.
        this.msRewardVideoLoadCallback = msRewardVideoLoadCallback;
        mPeekedRewardVideoAdapter = MaxRewardVideoAdapter.newInstance(mActivity);
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The proxy callback and unit id are both given to the new adapter before the load
                // begins.
                mPeekedRewardVideoAdapter.getPolyProxyCallback(polyProxyCallback);
                mPeekedRewardVideoAdapter.getUnitId(mCpPlacement);
                loadRewardAd(mPeekedRewardVideoAdapter, msRewardVideoLoadCallback);
            }
        });
    }

    public boolean isReady() {
        // An ad that is on screen is reported not ready, so a second show cannot start over it.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isShown()) {
            LogHelper.d("reward showing now");
            return false;
        }
        boolean isReady = true;

        Context appContext = AmSDK.getContext();
        // Offline always means not ready. Online defers to the adapter; a null adapter gives
        // false.
        if (!BaseDeviceInfoHelper.isNetworkConnected(appContext)) {
            isReady = false;
        } else {
            isReady = mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isReady();
        }

        return isReady;
    }

    @Override
    protected boolean isValidated() {
        // A valid adapter with no recorded callback error returns true at once without refreshing
        // the peek stamp.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isValid()) {
            if (!errorInCallBack()) {
                return true;
            }
            // After a callback error the stamp is cleared and the adapter dropped, so the check
            // below yields false.
            mAdPeekStamp = 0;
            mPeekedRewardVideoAdapter = null;//因为错误了，所以不缓存了
        }
        // Otherwise readiness decides: a ready adapter is kept and stamped, anything else is
        // discarded.
        boolean isValid = mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isReady();
        if (!isValid) {
            mPeekedRewardVideoAdapter = null;
        }
        if (mPeekedRewardVideoAdapter != null)
            mAdPeekStamp = System.currentTimeMillis();
        return isValid;
    }

    @Override
    public AmAdType getAdType() {
        return AmAdType.REWARDVIDEO;
    }

    public void setVideoAdListener(AmRewardVideoAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void show() {
        // A rejected repeat tap is reported as a show failure and does not mark a show.
        // The interval check comes before markShow, so a rejected tap does not restart the
        // interval. The failure is reported on the caller's thread.
        if (!judgeShowByIntervalTime()) {
            // 间隔时间过短，忽略此次展示
            if (mAdListener != null)
                mAdListener.onVideoAdShowFailed("Click to play continuously, ignore clicks");
            return;
        }

        markShow();

        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Errors from playback are only logged, never thrown onto the main thread.
                // Exceptions during playback are only logged; the listener is not told.
                try {
                    if (mPeekedRewardVideoAdapter != null) {
                        playAd();
                    } else {
                        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                            LogHelper.cpLogW("视频广告没有达到显示条件");
                        }
                    }
                } catch (Throwable th) {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        LogHelper.e(th.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void playAd() {
        // The flag is cleared per playback so a reward from an earlier playback cannot suppress
        // this one's not-rewarded report.
        this.isRewardCallback = false;
        mAdPeekStamp = System.currentTimeMillis();
        // The listener is set before show so events raised by that playback reach this wrapper.
        // The listener reads mAdListener when each event fires, so a listener set after show still
        // receives later events.
        mPeekedRewardVideoAdapter.setMsBaseAdListener(getMsBaseAdListener());
        // show is only reached through the null check in show's main-thread runnable.
        mPeekedRewardVideoAdapter.show();
    }

    /**
     * Every event calls resetAdPeekTemp before logging or notifying the app listener.
     */
    private MsBaseAdListener getMsBaseAdListener() {
        return new MsBaseAdListener() {
            @Override
            public void onImpression(String impressData) {

            }

            @Override
            public void onAdOpened() {
                resetAdPeekTemp();
                LogHelper.cpLogI("RewardVideo onAdOpened: " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdDisplayed();
                }
            }

            @Override
            public void onAdRewarded() {
                resetAdPeekTemp();
                // The flag is set before the app is notified, so the later close event sees the
                // reward.
                isRewardCallback = true;
                LogHelper.cpLogI("RewardVideo onAdRewarded: " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdReward();
                }
            }

            @Override
            public void onAdClosed() {
                resetAdPeekTemp();
                // destroy runs before the app callbacks. Order on close: if no reward fired,
                // onVideoAdDontReward comes first, then onVideoAdClosed. For example, a user who
                // closes without earning gets "closed before the reward" followed by closed; a
                // rewarded user gets only closed.
                destroy();
                LogHelper.i("RewardVideo onAdClosed " + mCpPlacement);
                if (mAdListener != null && !isRewardCallback) {
                    mAdListener.onVideoAdDontReward("closed before the reward");
                }
                if (mAdListener != null) {
                    mAdListener.onVideoAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                resetAdPeekTemp();
                LogHelper.i("RewardVideo onAdClicked " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdClicked();
                }
            }

            @Override
            public void onAdOpenFail(String reason) {
                // An open failure reaches the app as onVideoAdShowFailed with the adapter's
                // reason. No closed or not-rewarded event is sent for it.
                resetAdPeekTemp();
                LogHelper.cpLogI("RewardVideo onAdOpenFail: " + mCpPlacement + " reason : " + reason);
                if (mAdListener != null) {
                    mAdListener.onVideoAdShowFailed(reason);
                }
                LogHelper.cpLogE("RewardVideo onAdOpenFail, message: " + reason);
            }

        };
    }
}
