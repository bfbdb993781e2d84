/*
 * Callbacks that BannerAd delivers on the main thread when its banner is displayed or clicked.
 */
package com.obvirio.sdk.wrapper.banner;

public interface BannerAdListener {
    void onDisplayed();
    void onClicked();
}
