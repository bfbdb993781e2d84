/*
 * Concrete banner that reports its ad type as BANNER; both constructors pass straight to
 * MsBannerAd, which starts loading at construction.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.common.AmAdType;

public class MsBannerWrapper extends MsBannerAd {


    public MsBannerWrapper(Activity activity, String placement) {
        super(activity, placement);
    }

    @Deprecated
    public MsBannerWrapper(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AmAdType getAdType() {
        return AmAdType.BANNER;
    }
}
