/*
 * Receives events from a shown interstitial: display, click, close, or failed show.
 */
package com.obvirio.sdk.wrapper.Interstial;

public interface AmInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();

    /**
     * msg is the interval-refusal text or the ad's open-failure message.
     */
    void onShowFailed(String msg);
}
