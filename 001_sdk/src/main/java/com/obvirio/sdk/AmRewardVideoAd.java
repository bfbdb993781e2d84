package com.obvirio.sdk;

import android.app.Activity;

import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.video.MsRewardVideoAdListener;
import com.obvirio.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoWrapper;

public class AmRewardVideoAd extends MsRewardVideoWrapper {


    public AmRewardVideoAd(Activity activity, String placementId, MsRewardVideoLoadCallback videoLoadCallback) {
        super(activity, placementId, videoLoadCallback);
        AmSDK.setActivity(activity);
    }

    @Override
    public void setVideoAdListener(MsRewardVideoAdListener adListener) {
        // A null listener is rejected with an error log, and any listener set earlier stays in
        // place.
        if (adListener == null) {
            LogHelper.cpLogE("MsRewardVideoAdListener, 不要传入null");
            return;
        }
        super.setVideoAdListener(adListener);
    }


}
