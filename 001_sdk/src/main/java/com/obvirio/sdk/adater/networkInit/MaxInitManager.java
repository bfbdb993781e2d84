package com.obvirio.sdk.adater.networkInit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * @apiNote max 广告初始化回调实现
 */
public class MaxInitManager extends MsAdInitManager {

    private MaxInitManager() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class Holder {
        private static final MaxInitManager INSTANCE = new MaxInitManager();
    }

    public static MaxInitManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getAffName() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public String getNetWorkVersion() {
        String version = null;
        // Returns null until initialization has succeeded.
        if (getInitState()) {
            version = AppLovinSdk.getInstance(mActivity).getMediationProvider();
        }

        return version;
    }

    private Activity mActivity;
    @Override
    protected void innerInit(Activity ctx, AdsInitCallback adsInitCallback) {
        String adMobAppKey = "";
        // Reads applovin.sdk.key from the manifest meta-data. A missing bundle throws and is
        // reported like an empty key, and init stops.
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            adMobAppKey = bundle.getString("applovin.sdk.key");
            if (TextUtils.isEmpty(adMobAppKey)) {
                LogHelper.e("max applovin.sdk.key is null in  manifest");
                onInitFail(MsAdPlatform.MAX.getPlatformName(),"max applovin.sdk.key is null in  manifest");
                return;
            }
        } catch (Exception e) {
            LogHelper.e("cant find applovin.sdk.key in manifest");
            onInitFail(MsAdPlatform.MAX.getPlatformName(),"cant find applovin.sdk.key in manifest");
            return;
        }
        mActivity = ctx;
        // Uses the activity from the base class's weak reference, which initAds sets before this
        // runs.
        AppLovinSdk.initializeSdk(mActRef.get(), new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                onInitSuccess();
                LogHelper.i(getAffName() + " --initialized--- " + getNetWorkVersion());
            }
        });
    }
}
