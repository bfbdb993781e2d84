/*
 * Adds reward, no-reward, show-failure, display, click and close callbacks to
 * AmRewardVideoAdListener; failure-type callbacks carry a string.
 */
package com.obvirio.sdk.wrapper.video;

public interface MsRewardVideoAdListener extends AmRewardVideoAdListener {
    void onVideoAdReward();

    void onVideoAdDontReward(String msg);

    void onVideoAdShowFailed(String errorInfo);

    void onVideoAdDisplayed();
    void onVideoAdClicked();
    void onVideoAdClosed();
}
