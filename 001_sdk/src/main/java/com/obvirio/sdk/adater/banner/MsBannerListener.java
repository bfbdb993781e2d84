package com.obvirio.sdk.adater.banner;

/**
 * Click events for a loaded banner. MaxBannerAdapter forwards MAX clicks here.
 */
public interface MsBannerListener {

    /**
     * Callback triggered when the banner is clicked.
     */
    void onClicked();
}
