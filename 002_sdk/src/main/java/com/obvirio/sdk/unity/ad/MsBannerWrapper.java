package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.content.Context;

import com.obvirio.sdk.adater.common.AmAdType;

/**
 * Public banner class; it reports its ad type as BANNER.
 */
public class MsBannerWrapper extends MsBannerAd {


    public MsBannerWrapper(Activity activity, String avidPlacement) {
        super(activity, avidPlacement);
    }

    /**
     * Any non-Activity context falls back to the SDK context.
     */
    @Deprecated
    public MsBannerWrapper(Context context, String avidPlacement) {
        super(context, avidPlacement);
    }

    @Override
    public AmAdType getAdType() {
        return AmAdType.BANNER;
    }
}
