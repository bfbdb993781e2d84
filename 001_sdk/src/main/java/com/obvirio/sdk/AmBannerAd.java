/*
 * Banner ad built on the wrapper BannerAd that also passes its activity to AmSDK; setting the
 * listener only delegates to the superclass.
 */
package com.obvirio.sdk;

import android.app.Activity;

import com.obvirio.sdk.wrapper.banner.BannerAd;
import com.obvirio.sdk.wrapper.banner.BannerAdListener;

public class AmBannerAd extends BannerAd {

    public AmBannerAd(Activity activity, String placementId) {
        super(activity, placementId);
        // Runs after the superclass constructor has finished with the same activity.
        AmSDK.setActivity(activity);
    }

    @Override
    public void setBannerAdListener(BannerAdListener listener) {
            super.setBannerAdListener(listener);
    }

}
