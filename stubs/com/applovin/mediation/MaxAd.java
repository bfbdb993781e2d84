/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): an ad as reported to listeners. */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    MaxAdFormat getFormat();

    String getPlacement();

    String getNetworkPlacement();
}
