package com.obvirio.sdk.adater.banner.adapter;

import android.view.View;

import com.obvirio.sdk.adater.banner.MsBannerListener;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.LogHelper;

/**
 * Tracks banner load state by timestamps; mLoadedTimestamp stays 0 until a load succeeds.
 */
public abstract class BannerAdapter {

    protected MsBannerListener mBannerListener;

    protected long mLoadedTimestamp, mStartLoadingTimestamp;
    protected boolean mLoading;

    protected String unitId;

    public void startLoading() {
        this.mStartLoadingTimestamp = System.currentTimeMillis();
        this.mLoading = true;
    }

    public boolean isLoading() {
        // a load that has been running for over a minute is no longer counted as loading
        if ((System.currentTimeMillis() - mStartLoadingTimestamp) > 60 * 1000) {
            // Example: a load started at t and checked at t+61000 ms reports false, and the flag
            // stays cleared.
            this.mLoading = false;
        }
        return this.mLoading;
    }

    public void errorLoading() {
        this.mLoading = false;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public abstract void setPolCallback(MsPolyProxyCallback polyProxyCallback);

    public void setBannerListener(MsBannerListener bannerListener){
        mBannerListener = bannerListener;
    }

    public void reload(){

    }

    public abstract View getAdView();

    public abstract void load(MsBannerLoadCallback callback);

    public abstract String getType();

    public abstract void destroy();

    public boolean isValid() {
        // Valid after any successful load; failures and destroy in the MAX adapter do not clear
        // the timestamp.
        boolean valid =  mLoadedTimestamp != 0;
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("BannerAdapter isValid: " + valid);
        }
        return valid;
    }


}
