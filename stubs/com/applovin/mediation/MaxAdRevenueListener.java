/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): ad revenue listener. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
