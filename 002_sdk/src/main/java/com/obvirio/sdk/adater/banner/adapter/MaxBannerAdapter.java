package com.obvirio.sdk.adater.banner.adapter;

import android.view.View;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;

/**
 * Banner adapter backed by an AppLovin MaxAdView built for unitId.
 * Banner adapter backed by one MAX ad view, created lazily on the main thread and reused across
 * loads.
 */
public class MaxBannerAdapter extends BannerAdapter {

    private MaxAdView mBannerView;
    private MsPolyProxyCallback polyProxyCallback;
    private MsBannerLoadCallback callback;

    public MaxBannerAdapter() {

    }

    @Override
    public void setPolCallback(MsPolyProxyCallback proxyCallback) {
        this.polyProxyCallback = proxyCallback;
    }

    public View getAdView() {
        return mBannerView;
    }

    public String getType() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    /**
     * Clears the loading and loaded state and drops the view so the next load builds a fresh one;
     * exceptions are only logged.
     */
    @Override
    public void destroy() {
        try {
            mLoading = false;
            mLoadedTimestamp = 0;
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception e) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner destroy has error " + e.getMessage());
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void load(MsBannerLoadCallback callback) {
        // Results are only reported through the callback, so without one nothing is loaded.
        // Without a callback, nothing is loaded and the earlier callback is kept.
        if (callback == null) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.w("no callback in banner");
            }
            return;
        }
        // Kept for the listener; a second load replaces the earlier callback, and only the latest
        // caller hears the result.
        this.callback = callback;
        // View creation and loading run on the main thread; the view uses the application context
        // of AmSDK.getContext.
        // The view is created once and then reused. setUnitId must be called before the first
        // load, because later unit changes do not reach the existing view.
        // The listener is reattached on every load and always reports to the latest callback.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerView == null) {
                    // The view is built on the application context, not on the activity.
                    mBannerView = new MaxAdView(getUnitId(), AmSDK.getContext().getApplicationContext());
                }
                // Listeners are attached on every load, so both a new view and a reused view
                // report here.
                mBannerView.setListener(maxAdViewAdListener);
                mBannerView.setRevenueListener(maxAdRevenueListener);
                mBannerView.loadAd();
            }
        });
    }

    MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            double revenue = ad.getRevenue();
            // Country comes from the AppLovin configuration rather than from the ad itself.
            String countryCode = AppLovinSdk.getInstance(AmSDK.getContext()).getConfiguration().getCountryCode();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId(); // The MAX Ad Unit ID
            MaxAdFormat format = ad.getFormat();
            String placement = ad.getPlacement();
            String networkPlacement = ad.getNetworkPlacement();

            // Fixed-order colon-separated name:value pairs, e.g.
            // revenue:0.002:countryCode:US:networkName:… up to networkPlacement.
            String eventString = "revenue:" + revenue + ":countryCode:" + countryCode
                    + ":networkName:" + networkName + ":adUnitId:" + adUnitId
                    + ":adFormat:" + format.getLabel() + ":placement:" + placement
                    + ":networkPlacement:" + networkPlacement;

            LogHelper.d(eventString);
            // Forwarded to Unity only when a proxy callback was set, tagged with this adapter's
            // unit id.
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("revenue_paid", eventString, unitId);
            }
        }
    };


    private MaxAdViewAdListener maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner onAdExpanded ");
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner onAdCollapsed ");
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner loaded callback from " + getType());
            }
            // A nonzero timestamp makes BannerAdapter.isValid return true.
            // A non-zero timestamp is what isValid checks.
            mLoadedTimestamp = System.currentTimeMillis();
            // Ends the loading state right away, without waiting for the 60-second timeout in
            // isLoading.
            mLoading = false;
            if (callback != null) {
                callback.onLoaded();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner display " + ad.getNetworkName());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner hidden ");
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner clicked ");
            }

            // Clicks are the only display event passed to the banner listener; the others are just
            // logged.
            // Clicks go to the banner listener, not to the load callback.
            if (mBannerListener != null) {
                mBannerListener.onClicked();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner failed callback from " + getType());
            }
            // Clears loading but leaves mLoadedTimestamp, so an earlier success still counts as
            // valid.
            // Only the loading flag is reset. mLoadedTimestamp is kept, so a banner that loaded
            // earlier still counts as valid.
            mLoading = false;
            if (callback != null) {
                // Only the numeric MAX error code is passed on, without the message.
                // Only the MAX error code reaches the callback, not its message.
                callback.onError("BannerAdapter failed with code: " + maxError.getCode());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner Display Failed ");
            }
        }
    };
}
