package com.obvirio.sdk.wrapper.video;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.MsBaseAdListener;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.video.adapter.MaxRewardVideoAdapter;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.AmBaseWrapper;

public class MsRewardVideoWrapper extends AmBaseWrapper<MsRewardVideoLoadCallback> {

    private MsRewardVideoAdListener mAdListener;

    private int mConfigMissedCount;
    private String mCpPlacement;
    private boolean isRewardCallback = false;
    private Activity mActivity;
    private MsRewardVideoLoadCallback msRewardVideoLoadCallback;

    private AmBaseAdapter mPeekedRewardVideoAdapter;

    /**
     * A null activity throws. A null unitId or callback returns early, leaving the adapter null,
     * so isReady stays false and show only logs.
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
        // The unit id is handed to the adapter before the load, on a worker thread, so the load
        // never blocks the caller.
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                mPeekedRewardVideoAdapter.getUnitId(unitId);
                loadRewardAd(mPeekedRewardVideoAdapter, msRewardVideoLoadCallback);
            }
        });
    }

    public boolean isReady() {
        // An ad that is already on screen is never ready again; this stops a second show on top of
        // it.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isShown()) {
            LogHelper.d("reward showing now");
            return false;
        }
        boolean isReady = true;

        Context appContext = AmSDK.getContext();
        if (!BaseDeviceInfoHelper.isNetworkConnected(appContext)) {
            isReady = false;
        } else {
            isReady = mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isReady();
        }

        return isReady;
    }

    @Override
    protected boolean isValidated() {
        // A valid adapter whose callback reported an error is dropped and its stamp cleared, so
        // the readiness check below then returns false.
        if (mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isValid()) {
            if (!errorInCallBack()) {
                return true;
            }
            mAdPeekStamp = 0L;
            mPeekedRewardVideoAdapter = null;//因为错误了，所以不缓存了
        }

        boolean isReady = mPeekedRewardVideoAdapter != null && mPeekedRewardVideoAdapter.isReady();
        if (!isReady) {
            mPeekedRewardVideoAdapter = null;
        }
        // The stamp is refreshed only while an adapter is kept.
        if (mPeekedRewardVideoAdapter != null) {
            mAdPeekStamp = System.currentTimeMillis();
        }

        return isReady;
    }

    @Override
    public AmAdType getAdType() {
        return AmAdType.REWARDVIDEO;
    }

    public void setVideoAdListener(MsRewardVideoAdListener adListener) {
        mAdListener = adListener;
    }

    public void show() {
        // The interval check comes before markShow, so a rejected tap does not restart the
        // interval. The failure is reported on the caller's thread.
        if (!judgeShowByIntervalTime()) {
            if (mAdListener != null) {
                mAdListener.onVideoAdShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        markShow();

        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions during playback are only logged; the listener is not told.
                try {
                    if (mPeekedRewardVideoAdapter != null) {
                        playAd();
                    } else {
                        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            LogHelper.cpLogW("视频广告没有达到显示条件");
                    }
                } catch (Throwable e) {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        LogHelper.e(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void playAd() {
        isRewardCallback = false;
        mAdPeekStamp = System.currentTimeMillis();
        // The listener reads mAdListener when each event fires, so a listener set after show still
        // receives later events.
        mPeekedRewardVideoAdapter.setMsBaseAdListener(getMsBaseAdListener());
        mPeekedRewardVideoAdapter.show();
    }

    private MsBaseAdListener getMsBaseAdListener() {
        return new MsBaseAdListener() {
            @Override
            public void onAdOpened() {
                LogHelper.cpLogI("RewardVideo onAdOpened: " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdDisplayed();
                }
            }

            // Impressions are not forwarded to the app listener.
            @Override
            public void onImpression(String info) {
            }

            @Override
            public void onAdRewarded() {
                LogHelper.cpLogI("RewardVideo onAdRewarded: " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdReward();
                }
            }

            @Override
            public void onAdOpenFail(String msg) {
                LogHelper.cpLogI("RewardVideo onAdOpenFail: " + mCpPlacement + " reason : " + msg);
                if (mAdListener != null) {
                    mAdListener.onVideoAdShowFailed(msg);
                }

                LogHelper.cpLogE("RewardVideo onAdOpenFail, message: " + msg);
            }

            @Override
            public void onAdClosed() {
                LogHelper.i("RewardVideo onAdClosed " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                LogHelper.i("RewardVideo onAdClicked " + mCpPlacement);
                if (mAdListener != null) {
                    mAdListener.onVideoAdClicked();
                }
            }
        };
    }


}
