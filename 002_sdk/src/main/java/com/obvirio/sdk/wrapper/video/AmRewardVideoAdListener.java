/*
 * Callbacks for one rewarded video playback: shown, reward earned or withheld with a reason, show
 * failure, click and close, each reported separately.
 */
package com.obvirio.sdk.wrapper.video;

public interface AmRewardVideoAdListener {
    /**
     * 广告展示成功
     */
    void onVideoAdDisplayed();

    /**
     * 广告播放完成，获得奖励
     */
    void onVideoAdReward();

    /**
     *  广告播放未获得奖励
     **/
    void onVideoAdDontReward(String reason);

    /**
     *  广告播放失败回调
     **/
    void onVideoAdShowFailed(String reason);

    /**
     * 广告被点击
     */
    void onVideoAdClicked();

    /**
     * 广告被关闭
     * */
    void onVideoAdClosed();
}
