package com.obvirio.sdk.wrapper.video;

import android.app.Activity;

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
    private Activity mActivity;
    private String mCpPlacement;
    private int mConfigMissedCount = 0;

    private AmRewardVideoLoadCallback msRewardVideoLoadCallback;
    // 广告返回播放状态回调
    private AmRewardVideoAdListener mAdListener;
    // 当前奖励广告适配器
    private AmBaseAdapter mPeekedRewardVideoAdapter;
    // 当前是否播放完成，获得奖励
    private boolean isRewardCallback = false;

    /**
     * Throws only for a null activity; other null arguments just leave the wrapper unconfigured.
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
            // A null unitId leaves every field unset; with no adapter, show only logs.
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
        // This constructor creates no adapter; setLoadCallback must run before isReady or show can
        // succeed.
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
        this.msRewardVideoLoadCallback = msRewardVideoLoadCallback;
        // Replaces any adapter made by the constructor, so every call loads into a new one.
        mPeekedRewardVideoAdapter = MaxRewardVideoAdapter.newInstance(mActivity);
        // The proxy callback and unit id are handed to the adapter on the worker thread before the
        // load starts.
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                mPeekedRewardVideoAdapter.getPolyProxyCallback(polyProxyCallback);
                mPeekedRewardVideoAdapter.getUnitId(mCpPlacement);
                loadRewardAd(mPeekedRewardVideoAdapter, msRewardVideoLoadCallback);
            }
        });
    }

    public boolean isReady() {
        // Returns false while an ad is on screen, so a second show cannot start over it.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isShown()) {
            LogHelper.d("reward showing now");
            return false;
        }
        // Without a network, isValidated is not called, so the adapter and peek time are left
        // untouched.
        boolean hasNetwork = BaseDeviceInfoHelper.isNetworkConnected(AmSDK.getContext());
        boolean isValid = hasNetwork && isValidated();
        return isValid;
    }

    @Override
    protected boolean isValidated() {
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isValid()) {
            if (!errorInCallBack()) {
                return true;
            }
            // A valid adapter whose callbacks reported an error is dropped and its peek time
            // cleared, so this check then returns false.
            mAdPeekStamp = 0;
            mPeekedRewardVideoAdapter = null;
        }
        // An adapter that is not ready is discarded; only an adapter that is kept gets a fresh
        // peek time.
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
                try {
                    if (mPeekedRewardVideoAdapter != null) {
                        playAd();
                    } else {
                        // Reached when no adapter was loaded or isValidated discarded it.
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
        // The reward flag starts false for every playback.
        this.isRewardCallback = false;
        mAdPeekStamp = System.currentTimeMillis();
        // The listener is set before show so events raised by that playback reach this wrapper.
        mPeekedRewardVideoAdapter.setMsBaseAdListener(getMsBaseAdListener());
        mPeekedRewardVideoAdapter.show();
    }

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
                LogHelper.cpLogI("RewardVideo onAdRewarded: " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdReward();
                }
            }

            @Override
            public void onAdClosed() {
                resetAdPeekTemp();
                // The adapter is destroyed before the client hears onVideoAdClosed.
                destroy();
                LogHelper.i("RewardVideo onAdClosed " + mCpPlacement);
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
