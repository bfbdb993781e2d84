/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): a full-screen rewarded ad, one per unit id. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<String, MaxRewardedAd>();
    private final StandInAd ad;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        ad = new StandInAd(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    /** The one instance for this unit id; it now shows on the given activity. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = INSTANCES.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, rewardedAd);
        }
        rewardedAd.ad.context = activity;
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        ad.listener = listener;
        ad.rewardedListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.show(null);
    }
}
