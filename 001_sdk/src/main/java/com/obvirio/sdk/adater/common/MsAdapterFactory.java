/*
 * Chooses a concrete adapter factory from an ad type: interstitial and reward video each get a new
 * factory, while banner or a null type yields null, so callers must check the result.
 */
package com.obvirio.sdk.adater.common;

import android.content.Context;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.interstitial.MsInterstitialFactory;
import com.obvirio.sdk.adater.video.MsRewardVideoFactory;

public abstract class MsAdapterFactory {
    public abstract AmBaseAdapter getInstance(Context act, String affName);

    public static MsAdapterFactory getInstance(AmAdType openUpAdType) {
        if (openUpAdType == AmAdType.INTERSTITIAL) {
            return new MsInterstitialFactory();
        } else if (openUpAdType == AmAdType.REWARDVIDEO) {
            return new MsRewardVideoFactory();
        }
        return null;
    }
}
