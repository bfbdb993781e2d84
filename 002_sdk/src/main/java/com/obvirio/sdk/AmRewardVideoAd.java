package com.obvirio.sdk;

import android.app.Activity;

import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.video.AmRewardVideoAdListener;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoWrapper;

public class AmRewardVideoAd extends MsRewardVideoWrapper {


    public AmRewardVideoAd(Activity activity, String placementId, MsRewardVideoLoadCallback videoLoadCallback) {
        super(activity, placementId, videoLoadCallback);
        AmSDK.setActivity(activity);
    }

    public AmRewardVideoAd(Activity activity, String adUnitId,
                           AmRewardVideoLoadCallback msRewardVideoLoadCallback) {
        super(activity, adUnitId, msRewardVideoLoadCallback);
        // Records this activity for AmSDK.getContext and replaces any activity recorded earlier.
        AmSDK.setActivity(activity);
    }

    @Override
    public void setVideoAdListener(AmRewardVideoAdListener msRewardVideoAdListener) {
        // A null listener is rejected with an error log, and any listener set earlier stays in
        // place.
        // A null listener is logged and ignored, so any listener set before stays in place.
        if (msRewardVideoAdListener == null) {
            LogHelper.cpLogE("MsRewardVideoAdListener, 不要传入null");
            return;
        }
        super.setVideoAdListener(msRewardVideoAdListener);
    }
}
