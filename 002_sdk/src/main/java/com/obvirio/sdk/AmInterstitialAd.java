/*
 * Interstitial ad entry point that hands loading and listener handling to MsInterstitialWrapper,
 * and registers the given activity with AmSDK so that AmSDK.getContext prefers it.
 */
package com.obvirio.sdk;

import android.app.Activity;

import com.obvirio.sdk.wrapper.Interstial.AmInterstitialAdListener;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialWrapper;

public class AmInterstitialAd extends MsInterstitialWrapper {


    public AmInterstitialAd(Activity activity, String placementId, MsInterstitialLoadCallback loadCallback) {
        super(activity, placementId, loadCallback);
        // This runs after super, so the wrapper's constructor runs before the activity is
        // registered; a null activity keeps the earlier one.
        AmSDK.setActivity(activity);
    }

    /**
     * Differs from the first constructor only in callback type.
     */
    public AmInterstitialAd(Activity activity, String adUnitId,
                            AmInterstitialLoadCallback loadCallback) {
        super(activity, adUnitId, loadCallback);
        AmSDK.setActivity(activity);
    }

    @Override
    public void setInterstitialAdListener(AmInterstitialAdListener listener) {
        super.setInterstitialAdListener(listener);
    }
}
