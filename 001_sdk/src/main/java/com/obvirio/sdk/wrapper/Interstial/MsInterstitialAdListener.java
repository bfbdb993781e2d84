/*
 * Callbacks for an interstitial ad's display, click, close and show-failure events.
 */
package com.obvirio.sdk.wrapper.Interstial;

/**
 * @Note: 插屏广告监听接口
 */
public interface MsInterstitialAdListener extends AmInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();

    void onShowFailed(String message);
}
