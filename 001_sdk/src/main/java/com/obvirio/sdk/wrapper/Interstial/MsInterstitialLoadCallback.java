package com.obvirio.sdk.wrapper.Interstial;

/**
 * 广告加载回调
 */
public interface  MsInterstitialLoadCallback extends AmInterstitialLoadCallback {
    /**
     * 广告加载成功回调
     */
    void onLoadSuccessed(String adUnitIds);

    /**
     * 广告加载失败回调
     */
    void onLoadFailed(String errorMsg);
}
