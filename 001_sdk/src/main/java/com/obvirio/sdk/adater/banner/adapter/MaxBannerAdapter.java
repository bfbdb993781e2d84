package com.obvirio.sdk.adater.banner.adapter;

import android.view.View;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

/**
 * Banner adapter backed by an AppLovin MaxAdView built for unitId.
 */
public class MaxBannerAdapter extends BannerAdapter {

    private MsBannerLoadCallback callback;

    private MaxAdView mBannerView;

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void load(MsBannerLoadCallback callback) {

        // Without a callback, nothing is loaded and the earlier callback is kept.
        if (callback == null) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.w("no callback in banner");
            }
            return;
        } else {
            this.callback = callback;
        }
        // The view is created once and then reused. setUnitId must be called before the first
        // load, because later unit changes do not reach the existing view.
        if (mBannerView == null) {
            // The view is built on the application context, not on the activity.
            mBannerView = new MaxAdView(getUnitId(), AmSDK.getContext().getApplicationContext());
        }
        // The listener is reattached on every load and always reports to the latest callback.
        mBannerView.setListener(maxAdViewAdListener);
        mBannerView.loadAd();
    }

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
                LogHelper.d("Banner display ");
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
            // Clicks go to the banner listener, not to the load callback.
            if (mBannerListener != null) {
                mBannerListener.onClicked();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner failed callback from " + getType());
            }
            // Only the loading flag is reset. mLoadedTimestamp is kept, so a banner that loaded
            // earlier still counts as valid.
            mLoading = false;
            if (callback != null) {
                // Only the MAX error code reaches the callback, not its message.
                callback.onError("BannerAdapter failed with code: " + error.getCode());
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("Banner Display Failed ");
            }
        }
    };
}
