package com.obvirio.sdk.wrapper.Interstial;

/**
 * 广告统一加载回调接口
 */
public interface AmInterstitialLoadCallback {
    /**
     * Reports the outcome of a load for the given ad unit id.
     */
    public void onLoadSuccessed(String adUnitId);

    public void onLoadFailed(String errorMsg);
}
