package com.obvirio.sdk.wrapper.Interstial;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.MsBaseAdListener;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.interstitial.adapter.MaxInterstitailAdapter;
import com.obvirio.sdk.adater.networkInit.RunWrapper;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.AmBaseWrapper;

/**
 * @Note: 插屏广告Wrapper
 */
public class MsInterstitialWrapper extends AmBaseWrapper<MsInterstitialLoadCallback> {
    private Context mActivity;
    public AmBaseAdapter mShowingAdapter;
    private String mCpPlacement;
    private boolean mLogShowOk;
    private long mLastShowingILTime;

    private MsInterstitialAdListener mMsInterstitialAdListener;
    private MsInterstitialLoadCallback msInterstitialLoadCallback;

    /**
     * Throws only on a null activity. A null placement or load callback just logs and returns, so
     * mShowingAdapter stays null: isReady() is false and showAfterCheck() only logs.
     */
    public MsInterstitialWrapper(Activity context, String cpPlacement, final MsInterstitialLoadCallback interstitialLoadCallback) {
        super();
        if (null == context) {
            throw new IllegalArgumentException("activity is null");
        }

        if (null == cpPlacement) {
            LogHelper.i("placement  is null");
            return;
        }

        if (null == interstitialLoadCallback){
            LogHelper.cpLogE("MsInterstitialLoadCallback is null");
            return;
        }

        mActivity = context;
        mCpPlacement = cpPlacement;
        msInterstitialLoadCallback = interstitialLoadCallback;
        mShowingAdapter = MaxInterstitailAdapter.newInstance(context);
        // The first load runs on a work thread, using the adapter created just above.
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                loadInterAd(mShowingAdapter, interstitialLoadCallback,cpPlacement);
            }
        });
    }

    /**
     * 插屏广告可以展示
     */
    public boolean isReady() {
        // An ad that is still on screen reports not ready, so a second show is not offered over
        // it.
        if (null != mShowingAdapter && mShowingAdapter.isShown()) {
            LogHelper.d("interstitial showing now");
            return false;
        }

        // The network is checked first; with no connection the adapter is not asked.
        boolean result = BaseDeviceInfoHelper.isNetworkConnected(AmSDK.getContext());
        if (result) {
            result = null != mShowingAdapter && mShowingAdapter.isReady();
        }

        return result;
    }

    /**
     * Keeps the adapter only while it is ready. On a callback error the peek stamp is cleared and
     * the adapter is dropped. A kept adapter gets a fresh mAdPeekStamp. Any throw counts as not
     * ready.
     */
    @Override
    protected boolean isValidated() {
        try {
            if (null != mShowingAdapter && mShowingAdapter.isValid()) {
                if (!errorInCallBack()) {
                    return true;
                } else {
                    mAdPeekStamp = 0;
                    mShowingAdapter = null;
                }
            }
            boolean ready = null != mShowingAdapter && mShowingAdapter.isReady();
            if (!ready) {
                mShowingAdapter = null;
            }
            if (null != mShowingAdapter) {
                mAdPeekStamp = System.currentTimeMillis();
            }
            return ready;
        } catch (Throwable t) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                t.printStackTrace();
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                LogHelper.i("Inter ads " + mCpPlacement + " isReady return false, exception happened :" + t.getMessage());

            return false;
        }
    }

    public void setInterstitialAdListener(MsInterstitialAdListener msInterstitialAdListener){
        mMsInterstitialAdListener = msInterstitialAdListener;
    }

    /**
     * 展示插屏广告
     */
    public void show() {
        // Calls inside the interval window are refused through onShowFailed. markShow() runs only
        // for calls that pass.
        if (!judgeShowByIntervalTime()) {
            if(null != mMsInterstitialAdListener){
                mMsInterstitialAdListener.onShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        markShow();
        showAfterCheck();
    }

    private void showAfterCheck() {
        // mShowingAdapter is read when the posted task runs on the main thread, not when show()
        // was called.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mShowingAdapter) {
                        mShowingAdapter.getUnitId(mCpPlacement);
                        playAd();
                    } else {
                        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            LogHelper.w("inter ads " + mCpPlacement + "没有达到显示条件");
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
        // The show time is recorded and the listener is attached right before show(), so callbacks
        // from this showing reach this wrapper.
        mLogShowOk = true;
        mLastShowingILTime = System.currentTimeMillis();
        mShowingAdapter.setMsBaseAdListener(getMsBaseAdListener());
        mShowingAdapter.show();
    }

    private MsBaseAdListener getMsBaseAdListener() {
        // Every adapter event first resets the peek stamp. User listener calls are posted to the
        // main thread, except onClosed.
        return new MsBaseAdListener() {
            @Override
            public void onAdOpened() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdOpened: " + mCpPlacement);
                BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mMsInterstitialAdListener) {

                            mMsInterstitialAdListener.onDisplayed();
                        }
                    }
                }));
            }

            @Override
            public void onAdClicked() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClicked: " + mCpPlacement);
                BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mMsInterstitialAdListener) {
                            mMsInterstitialAdListener.onClicked();
                        }
                    }
                }));
            }

            // Impressions are not forwarded; onDisplayed comes from onAdOpened instead.
            @Override
            public void onImpression(String s) {

            }

            @Override
            public void onAdClosed() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClosed: " + mCpPlacement);
                destroy();
                // If destroy() left no adapter, a new one is made so the next show has something
                // to load into.
                if (null == mShowingAdapter) {
                    mShowingAdapter = MaxInterstitailAdapter.newInstance(mActivity);
                }
                BaseHelper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterAd(mShowingAdapter, msInterstitialLoadCallback, mCpPlacement);
                    }
                });

                // Runs on whatever thread delivered the close, after the reload has been queued.
                if (null != mMsInterstitialAdListener) {
                    mMsInterstitialAdListener.onClosed();
                }
            }

            @Override
            public void onAdRewarded() {
                resetAdPeekTemp();
            }

            @Override
            public void onAdOpenFail(String message) {
                LogHelper.cpLogI("MsInterstitial onAdOpenFail: " + mCpPlacement + ", message: " + message);
                resetAdPeekTemp();
                BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mMsInterstitialAdListener) {
                            mMsInterstitialAdListener.onShowFailed(message);
                        }
                    }
                }));
            }
        };
    }
    @Override
    public AmAdType getAdType() {
        return AmAdType.INTERSTITIAL; 
    }
}
