/*
 * Builds interstitial adapters by platform name; only the max name, and only while
 * AdUnionCheckHelper reports max mediation present, gives an adapter, otherwise null.
 */
package com.obvirio.sdk.adater.interstitial;

import android.content.Context;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.adater.common.MsAdapterFactory;
import com.obvirio.sdk.adater.interstitial.adapter.MaxInterstitailAdapter;
import com.obvirio.sdk.hepler.AdUnionCheckHelper;

/**
 * @apiNote 插页管理工厂
 */
public class MsInterstitialFactory extends MsAdapterFactory {

    @Override
    public AmBaseAdapter getInstance(Context context, String affName) {
        // equals is called on affName, so a null name throws NullPointerException.
        if (affName.equals(MsAdPlatform.MAX.getPlatformName())) {
            return AdUnionCheckHelper.hasMaxMediation() ? MaxInterstitailAdapter.newInstance(context) : null;
        }
        return null;
    }
}
