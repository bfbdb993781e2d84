package com.obvirio.sdk.adater.common;

/**
 * Ad formats. Only INTERSTITIAL and REWARDVIDEO have a factory in MsAdapterFactory.
 */
public enum AmAdType {
    BANNER , //横幅
    REWARDVIDEO , //激励视频
    INTERSTITIAL  //插页
}
