/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): the SDK configuration. */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }

    /** The device locale's country. */
    public String getCountryCode() {
        // Uses the device locale here, unlike the real SDK, where the country comes from its
        // servers.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{countryCode=" + getCountryCode() + "}";
    }
}
