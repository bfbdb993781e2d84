/*
 * Builds a banner ad for one placement. It gets an adapter from MsBannerFactory, loads it on
 * BaseHelper's single background thread, and retries each failed load after a delay. A loaded ad
 * view is attached on the main thread to the RelativeLayout that getBannerView() hands out. That
 * container starts GONE and is made visible 3000 ms after attaching. Clicks and displays reach the
 * BannerAdListener on the main thread. destroy() sets flags at once and tears down the view and
 * adapter on the main thread.
 */
package com.obvirio.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.banner.MsBannerFactory;
import com.obvirio.sdk.adater.banner.MsBannerListener;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.adater.banner.adapter.BannerAdapter;
import com.obvirio.sdk.adater.networkInit.RunWrapper;
import com.obvirio.sdk.tool.DevicesHelper;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;

import java.lang.ref.WeakReference;

public class BannerAd {
    /**
     * Held weakly so the banner does not keep an Activity alive; mContext.get() can return null
     * once the context is collected.
     */
    private WeakReference<Context> mContext;
    private String mPlacement;
    private RelativeLayout mParentView;
    /**
     * The adapter whose view is currently attached; set only in addAdView() and cleared in
     * destroy().
     */
    private BannerAdapter mBannerAdapter;
    private BannerAdListener mBannerAdListener;
    /**
     * Only consulted by setBannerVisible(), so setting it does not hide a banner that is already
     * visible.
     */
    private boolean isHiden;
    /**
     * Set by destroy() and never reset; the retry, addAdView(), setBannerVisible() and reloead()
     * all check it.
     */
    private boolean isDestroied;
    public boolean isLoadBannerRunnig;
    private boolean isWaitNetworkAvailable;
    private boolean isAddNetworkListener;

    protected BannerAd(Activity context, String cpPlacement) {
        if (null == context) {
            throw new IllegalArgumentException("activity is null");
        }

        // With a null placement the constructor returns before storing the context or placement,
        // so no load is started.
        if (null == cpPlacement) {
            LogHelper.i("unitId  is null");
            return;
        }

        mContext = new WeakReference<Context>(context);
        mPlacement = cpPlacement;

        initBannerAd();
    }

    protected BannerAd(Context context, String cpPlacement) {
        if (null == context) {
            throw new IllegalArgumentException("context is null");
        }

        // Any context that is not an Activity is replaced by AmSDK.getContext() before being
        // stored.
        if (!(context instanceof Activity)) {
            context = AmSDK.getContext();
        }

        if (null == cpPlacement) {
            LogHelper.i("unitId  is null");
            return;
        }

        mContext = new WeakReference<Context>(context);
        mPlacement = cpPlacement;
        initBannerAd();
    }

    /**
     * The listener is read when each event fires, so it can be set after construction and before
     * the first event.
     */
    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        mBannerAdListener = bannerAdListener;
    }

    private void initBannerAd() {
        if (!BaseDeviceInfoHelper.isNetworkAvailable(AmSDK.getContext())) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) LogHelper.i(mPlacement + ": no network, return");
        }

        // The adapter is always requested under the key "max" with the stored context; on null the
        // method logs and no load happens.
        final BannerAdapter banner = MsBannerFactory.getInstance(mContext.get(), "max");
        if (banner == null) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) LogHelper.e("MsBannerFactory return null with: " + "max", null);
            return;
        }

        banner.setUnitId(mPlacement);
        banner.setBannerListener(new MsBannerListener() {
            @Override
            public void onClicked() {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) LogHelper.i("MsBannerAd: " + mPlacement + " onClicked ");
                // Click events may arrive on another thread, so they are posted so that
                // BannerAdListener always runs on the main thread.
                BaseHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBannerAdListener != null) {
                            mBannerAdListener.onClicked();
                        }
                    }
                });
            }
        });

        loadBanner(banner);
    }

    private void loadBanner(final BannerAdapter banner) {
        // Skips when the adapter already holds an ad or a load is in flight. This and destroy()
        // stop the retry in onError.
        if (banner.isValid() || banner.isLoading()) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                LogHelper.i("MsBannerAd: " + mPlacement + ": loadBanner： loaded is " + banner.isValid() + " and loading is " + banner.isLoading());
            return;
        }

        // Loads are queued on one background thread, so two loadBanner() calls never run
        // banner.load at the same time.
        BaseHelper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                final MsBannerLoadCallback msBannerLoadCallback = new MsBannerLoadCallback() {
                    @Override
                    public void onLoaded() {
                        try {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                LogHelper.i("MsBannerAd: " + mPlacement + ": onLoaded success");

                            // The view is attached on the main thread because addAdView() changes
                            // the view hierarchy.
                            BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                                @Override
                                public void run() {
                                    addAdView(banner);
                                }
                            }));
                        } catch (Throwable e) {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                LogHelper.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        try {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                LogHelper.w("MsBannerAd: " + mPlacement + ": onError , message is " + message);

                            // 失败重新请求
                            // after a pause, and not once the banner is destroyed
                            if (!isDestroied) {
                                // Each failure schedules another loadBanner(); with no limit here,
                                // retries go on until the adapter reports valid or loading, or
                                // isDestroied is set.
                                BaseHelper.runOnWorkThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadBanner(banner);
                                    }
                                }, 300);
                            }
                        } catch (Throwable e) {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                LogHelper.e(e.getMessage());
                        }
                    }
                };

                try {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        LogHelper.i("MsBannerAd: " + mPlacement + "开始加载");
                    banner.load(msBannerLoadCallback);
                } catch (Throwable t) {
                    // A throw from load() marks the adapter through errorLoading() and is routed
                    // to onError, so it is retried like a normal failure.
                    banner.errorLoading();
                    msBannerLoadCallback.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Runs on the main thread and keeps one ad view in the container at a time.
     */
    private void addAdView(BannerAdapter banner) {
        try {
            // Before getBannerView() has created the parent, or after destroy(), a loaded ad is
            // not attached but destroyed.
            if (mParentView == null || isDestroied) {
                banner.destroy();
                return;
            }

            // The old ad view is removed and its adapter destroyed before the new adapter takes
            // its place; an adapter that loads again (MAX refreshes banners) is kept.
            mParentView.removeAllViews();
            if (mBannerAdapter != null && mBannerAdapter != banner) {
                mBannerAdapter.destroy();
            }

            mBannerAdapter = banner;
            // Width wraps the ad; height is fixed at 50 dp, converted to pixels for the current
            // context.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, DevicesHelper.dp2Px(mContext.get(), 50));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mParentView.addView(banner.getAdView(), lp);

            // Shown after 3000 ms. onDisplayed fires then even when the banner is hidden, but not
            // once it is destroyed.
            BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    setBannerVisible();
                }
            }), 3000);
        } catch (Throwable e) {
        }
    }

    private void setBannerVisible() {
        // destroy() sets isDestroied right away but nulls mParentView later on the main thread, so
        // this check is what stops the delayed call from reaching a null container.
        if (isDestroied) {
            return;
        }
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i("MsBannerAd: " + mPlacement + ", set banner to visible, isHiden:" + isHiden);
        if (!isHiden) {
            mParentView.setVisibility(View.VISIBLE);
        }
        if (mBannerAdListener != null) {
            mBannerAdListener.onDisplayed();
        }
    }

    /**
     * Does nothing before the first ad has been attached or after destroy(); otherwise the current
     * adapter reloads itself.
     */
    public void reloead(){
        if (null != mBannerAdapter && !isDestroied){
            mBannerAdapter.reload();
        }
    }

    /**
     * Creates the container lazily, even off the UI thread, so the same container is returned on
     * every call.
     */
    public View getBannerView() {
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        // Off the UI thread only a warning is logged and visibility is left as is; on the UI
        // thread each call sets it to GONE, so a repeat call hides a banner already shown.
        if(!BaseHelper.isUIThread()){
            Log.w(GlobalSettings.getAdsTag(), "请在UI线程调用关于banner广告的方法");
            return mParentView;
        }

        mParentView.setVisibility(View.GONE);
        return mParentView;
    }

    /**
     * Takes effect only at the next setBannerVisible(), which runs 3000 ms after an ad is
     * attached.
     */
    public void setHiden(boolean isHiden) {
        this.isHiden = isHiden;
    }

    public void destroy() {
        // The flags are set on the caller's thread before teardown is posted, so callbacks that
        // are still pending see them and stop.
        setHiden(true);
        isDestroied = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (null != mBannerAdapter) {
                    mBannerAdapter.destroy();
                    mBannerAdapter = null;
                }

                if (null != mParentView) {
                    mParentView.clearAnimation();
                    mParentView.setVisibility(View.GONE);
                    mParentView.removeAllViews();
                    mParentView = null;

                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        LogHelper.i("MsBannerAd destroy() mParentView call removeAllViews() ");
                }
            }
        };
        BaseHelper.runOnMainThread(r);

        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            LogHelper.i("MsBannerAd destroy() at: " + mPlacement);
    }
}
