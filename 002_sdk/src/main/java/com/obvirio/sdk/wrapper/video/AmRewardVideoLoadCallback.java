package com.obvirio.sdk.wrapper.video;

/**
 * 视频广告的加载回调
 */
public interface AmRewardVideoLoadCallback {

    /**
     *  请求数据成功
     */
    void onLoadSuccessed();

    /**
     *  请求数据失败
     */
    void onLoadFailed(String reason);

}
