package com.obvirio.sdk;

import android.app.Activity;

import com.obvirio.sdk.wrapper.Interstial.MsInterstitialAdListener;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialWrapper;

public class AmInterstitialAd extends MsInterstitialWrapper {


    public AmInterstitialAd(Activity activity, String placementId, MsInterstitialLoadCallback loadCallback) {
        super(activity, placementId, loadCallback);
        // Makes this activity the one AmSDK.getContext prefers. The previously stored activity
        // reference is cleared and replaced.
        AmSDK.setActivity(activity);
    }

    @Override
    public void setInterstitialAdListener(MsInterstitialAdListener listener) {
        super.setInterstitialAdListener(listener);
    }

}
