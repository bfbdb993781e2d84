package com.obvirio.sdk.wrapper.Interstial;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.MsBaseAdListener;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.interstitial.adapter.MaxInterstitailAdapter;
import com.obvirio.sdk.adater.networkInit.RunWrapper;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.AmBaseWrapper;

/**
 * @Note: 插屏广告Wrapper
 * Interstitial ads.
 * Usage :
 * MsInterstitialWrapper interstitialAds = new MsInterstitialWrapper(activity, spaceName, callback);
 When you are ready, you could call <code>isReady</code> first.

 if (interstitialAds.isReady()) {
 interstitialAds.show();
 }
 */
public class MsInterstitialWrapper extends AmBaseWrapper<AmInterstitialLoadCallback> {
    private AmInterstitialAdListener mMsInterstitialAdListener;
    private MsInterstitialLoadCallback msInterstitialLoadCallback;
    private Context mActivity;
    private String mCpPlacement;
    private long mLastShowingILTime;
    private boolean mLogShowOk;
    private AmInterstitialLoadCallback interstitialLoadCallback;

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
     * Create interstitial ads wrapper with required variables.
     *
     * @param activity      the activity which host the interstitial ads.
     * @param placement     your placement for the interstitial ads.
     * @param callback      will be called when Adapter of target ads is ready or exception throwed or ads is timeout.
     */
    public MsInterstitialWrapper(Activity activity, String placement, AmInterstitialLoadCallback callback) {
        // Only a null activity throws. A null placement or callback is just logged, and every
        // field stays unset, including the adapter.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        } else if (placement == null) {
            LogHelper.i("placement  is null");
        }else if (callback == null) {
            LogHelper.cpLogE("MsInterstitialLoadCallback is null");
        } else {
            mActivity = activity;
            mCpPlacement = placement;
            interstitialLoadCallback = callback;
            mShowingAdapter = MaxInterstitailAdapter.newInstance(mActivity);
        }
    }

    /**
     * Creates no adapter, so isReady stays false until setLoadCallback has run.
     */
    public MsInterstitialWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        } else if (placement == null) {
            LogHelper.i("placement  is null");
        } else {
            mActivity = activity;
            mCpPlacement = placement;

        }
    }

    /**
     * 传入load回调接口类，
     * @param msInterstitialLoadCallback
     */
    public void setLoadCallback(final AmInterstitialLoadCallback msInterstitialLoadCallback, final MsPolyProxyCallback polyProxyCallback) {
        // Each call replaces the adapter with a new instance, then loads it on a worker thread.
        this.interstitialLoadCallback = msInterstitialLoadCallback;
        this.mShowingAdapter = MaxInterstitailAdapter.newInstance(mActivity);
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The proxy callback is handed to the adapter before the load starts, inside the
                // same worker task.
                mShowingAdapter.getPolyProxyCallback(polyProxyCallback);
                //开启只有cp调用sdk load的时候才进行load,
                loadInterAd(mShowingAdapter, msInterstitialLoadCallback, mCpPlacement);
            }
        });

    }


    /**
     * 插屏广告可以展示
     * Check weather any ads are validated.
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
     * Check weather any ads are validated.
     * Keeps the adapter only while it is ready. On a callback error the peek stamp is cleared and
     * the adapter is dropped. A kept adapter gets a fresh mAdPeekStamp. Any throw counts as not
     * ready.
     */
    @Override
    protected boolean isValidated() {
        try {
            // A valid adapter is ready unless its peek stamp is older than 5 s. In that case the
            // adapter is dropped, and the check below then returns false.
            if (mShowingAdapter != null && mShowingAdapter.isValid()) {
                if (!errorInCallBack()) {
                    return true;
                } else {
                    mAdPeekStamp = 0;
                    mShowingAdapter = null;
                }
            }

            // An adapter that is not ready is dropped. A ready one gets a fresh peek stamp, which
            // starts the 5 s window checked by errorInCallBack.
            boolean isReady = mShowingAdapter != null && mShowingAdapter.isReady();
            if (!isReady) {
                mShowingAdapter = null;
            }
            if (mShowingAdapter != null) {
                mAdPeekStamp = System.currentTimeMillis();
            }

            return isReady;

        } catch (Throwable t) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                t.printStackTrace();
            }
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.i("Inter ads " + mCpPlacement + " isReady return false, exception happened :" + t.getMessage());
            }
            return false;
        }
    }

    /**
     * Set the callback for user interested events.
     *
     * @param msAdListener Provide the listener to get user interested event. It will be called in UI thread.
     */
    public void setInterstitialAdListener(AmInterstitialAdListener msAdListener) {

        this.mMsInterstitialAdListener = msAdListener;
    }

    /**
     * 展示插屏广告
     * Show the ads, please check <code>isReady</code> first
     */
    public void show() {

        // Calls inside the interval window are refused through onShowFailed. markShow() runs only
        // for calls that pass.
        // This failure is reported synchronously on the calling thread, not posted.
        if (!judgeShowByIntervalTime()) {
            if (mMsInterstitialAdListener != null) {
                mMsInterstitialAdListener.onShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        // The time is marked before the main-thread post, so the interval is measured from this
        // call.
        markShow();
        showAfterCheck();
    }

    private void showAfterCheck() {
        // mShowingAdapter is read when the posted task runs on the main thread, not when show()
        // was called.
        // The adapter is read when the task runs on the main thread. If it was dropped in the
        // meantime, nothing is shown and the listener gets no callback.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mShowingAdapter != null) {
                        // Passes the placement to the adapter right before showing.
                        mShowingAdapter.getUnitId(mCpPlacement);//获取广告unitid
                        playAd();
                    } else if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        LogHelper.w("inter ads " + mCpPlacement + "没有达到显示条件");
                    }
                } catch (Throwable t) {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.e(t.getMessage());
                    }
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
        // A new listener is attached on every show, so events route through this wrapper.
        mShowingAdapter.setMsBaseAdListener(getMsBaseAdListener());
        mShowingAdapter.show();
    }

    private MsBaseAdListener getMsBaseAdListener() {
        // Every adapter event first resets the peek stamp. User listener calls are posted to the
        // main thread, except onClosed.
        return new MsBaseAdListener() {
            @Override
            public void onAdOpened() {
                // Every adapter event clears the peek stamp.
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdOpened: " + mCpPlacement);
                BaseHelper.runOnMainThread(new RunWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mMsInterstitialAdListener != null) {
                                    mMsInterstitialAdListener.onDisplayed();
                                }
                            }
                        }
                ));
            }

            @Override
            public void onAdClicked() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClicked: " + mCpPlacement);
                BaseHelper.runOnMainThread(new RunWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mMsInterstitialAdListener != null) {
                                    mMsInterstitialAdListener.onClicked();
                                }
                            }

                        }
                ));
            }

            @Override
            public void onAdClosed() {
                resetAdPeekTemp();
                LogHelper.cpLogI("MsInterstitial onAdClosed: " + mCpPlacement);
                // A new adapter is created only if none is held. onClosed is delivered directly on
                // the adapter's thread, unlike the other events, which are posted.
                destroy();
                // If destroy() left no adapter, a new one is made so the next show has something
                // to load into.
                if (mShowingAdapter == null) {
                    mShowingAdapter = MaxInterstitailAdapter.newInstance(mActivity);
                }
                // Only a wrapper that loads itself reloads here; one loaded through
                // setLoadCallback leaves the next load to its owner.
                if (msInterstitialLoadCallback != null) {
                    BaseHelper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            loadInterAd(mShowingAdapter, msInterstitialLoadCallback, mCpPlacement);
                        }
                    });
                }

                // Runs on whatever thread delivered the close, after the reload has been queued.
                if (mMsInterstitialAdListener != null) {
                    mMsInterstitialAdListener.onClosed();
                }
            }

            @Override
            public void onAdRewarded() {
                resetAdPeekTemp();
            }

            @Override
            public void onAdOpenFail(final String message) {
                // The message is passed to onShowFailed unchanged.
                LogHelper.cpLogI("MsInterstitial onAdOpenFail: " + mCpPlacement + ", message: " + message);
                resetAdPeekTemp();
                BaseHelper.runOnMainThread(new RunWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mMsInterstitialAdListener != null) {
                                    mMsInterstitialAdListener.onShowFailed(message);
                                }
                            }
                        }
                ));

            }

            // Impressions are not forwarded; onDisplayed comes from onAdOpened instead.
            @Override
            public void onImpression(String impressData) {

            }
        };
    }


    @Override
    public AmAdType getAdType() {
        return AmAdType.INTERSTITIAL;
    }
}
