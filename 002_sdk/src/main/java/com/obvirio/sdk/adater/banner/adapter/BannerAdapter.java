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

    /**
     * Call this before loading so the 60-second timeout in isLoading counts from now.
     */
    public void startLoading() {
        this.mStartLoadingTimestamp = System.currentTimeMillis();
        this.mLoading = true;
    }

    /**
     * 获取是否在请求中。
     *
     * @return 正在请求中为true，其他为false
     */
    public boolean isLoading() {
        // a load that has been running for over a minute is no longer counted as loading
        // A load is treated as stuck after 60 seconds. For example, if it started at time t, by
        // t+60001 ms the flag is dropped so a new load can begin.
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

    /**
     * 获取是否可用。
     *
     * @return 可用为true，其他为false
     */
    public boolean isValid() {
        // Valid after any successful load; failures do not clear the timestamp, destroy in the
        // MAX adapter does.
        boolean valid =  mLoadedTimestamp != 0;
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("BannerAdapter isValid: " + valid);
        }
        return valid;
    }


}
