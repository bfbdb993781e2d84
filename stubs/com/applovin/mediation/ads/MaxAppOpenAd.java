/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): a full-screen app open ad. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final StandInAd ad;

    public MaxAppOpenAd(String adUnitId, Context context) {
        ad = new StandInAd(adUnitId, MaxAdFormat.APP_OPEN, context);
    }

    public void setListener(MaxAdListener listener) {
        ad.listener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(String placement) {
        ad.show(placement);
    }
}
