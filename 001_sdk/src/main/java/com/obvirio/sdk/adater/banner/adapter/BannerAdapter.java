package com.obvirio.sdk.adater.banner.adapter;

import android.view.View;

import com.obvirio.sdk.adater.banner.MsBannerListener;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;

public abstract class BannerAdapter {

    public abstract View getAdView();

    public abstract void load(MsBannerLoadCallback callback);

    public abstract String getType();

    public abstract void destroy();

    protected String unitId;

    protected long mLoadedTimestamp;

    protected MsBannerListener mBannerListener;

    /**
     * 获取是否可用。
     *
     * @return 可用为true，其他为false
     */
    public boolean isValid() {
        // Valid once any load has succeeded. Nothing in this class resets the timestamp, so a
        // banner stays valid after its first load.
        boolean isValid = (mLoadedTimestamp != 0);
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("BannerAdapter isValid: " + isValid);
        }
        return isValid;
    }

    protected long mStartLoadingTimestamp;
    protected boolean mLoading;

    /**
     * Call this before loading so the 60-second timeout in isLoading counts from now.
     */
    public void startLoading() {
        mStartLoadingTimestamp = System.currentTimeMillis();
        mLoading = true;
    }

    /**
     * 获取是否在请求中。
     *
     * @return 正在请求中为true，其他为false
     */
    public boolean isLoading() {
        // A load is treated as stuck after 60 seconds. For example, if it started at time t, by
        // t+60001 ms the flag is dropped so a new load can begin.
        if (System.currentTimeMillis() - mStartLoadingTimestamp > 60 * 1000) {
            mLoading = false;
        }
        return mLoading;
    }

    public void errorLoading() {
        mLoading = false;
    }

    public String getUnitId() {
        return unitId;
    }

    public void reload() {
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setBannerListener(MsBannerListener bannerListener) {
        this.mBannerListener = bannerListener;
    }

}
