/*
 * Picks a banner adapter by platform name; any result other than a MaxBannerAdapter is null, so
 * callers must check for it.
 */
package com.obvirio.sdk.adater.banner;

import android.content.Context;

import com.obvirio.sdk.adater.banner.adapter.BannerAdapter;
import com.obvirio.sdk.adater.banner.adapter.MaxBannerAdapter;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.hepler.AdUnionCheckHelper;

public class MsBannerFactory {

    public static BannerAdapter getInstance(Context context, String type) {

        // A null type throws here because equals is called on it; MAX also needs its mediation
        // present.
        if (type.equals(MsAdPlatform.MAX.getPlatformName()) && AdUnionCheckHelper.hasMaxMediation()) {
            return new MaxBannerAdapter();
        } else {
            return null;
        }

    }
}
