package com.obvirio.sdk.adater.networkInit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * @apiNote max 广告初始化回调实现
 * MAX network initialisation, held as a single shared instance.
 */
public class MaxInitManager extends MsAdInitManager {
    private Context mContext;
    MaxAdRevenueListener maxAdRevenueListener;
    private MaxInitManager() {

    }

    /**
     * 使用 静态内部类的单例模式
     */
    private static class Holder {
        /**
         * The holder class delays creation until the first getInstance call. JVM class
         * initialisation makes that creation happen once.
         * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
         * call.
         */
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
        // The mediation provider is reported only after init has succeeded; before that this
        // returns null.
        // Returns null until initialization has succeeded.
        if (getInitState()){
            return AppLovinSdk.getInstance(mContext).getMediationProvider();
        }else{
            return null;
        }

    }

    @Override
    protected void innerInit(Context context, final AdsInitCallback adsInitCallback) {
        // The SDK key is read from manifest meta-data. A missing meta-data bundle throws inside
        // the try and ends in the same init failure as an empty key.
        // Reads applovin.sdk.key from the manifest meta-data. A missing bundle throws and is
        // reported like an empty key, and init stops.
        String sdkKey = "";
        try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            sdkKey = bundle.getString("applovin.sdk.key");
            if (TextUtils.isEmpty(sdkKey)) {
                LogHelper.e("max applovin.sdk.key is null in  manifest");
                onInitFail(MsAdPlatform.MAX.getPlatformName(),"max applovin.sdk.key is null in  manifest");
                return;
            }
        } catch(Exception e) {
            LogHelper.e("cant find applovin.sdk.key in manifest");
            onInitFail(MsAdPlatform.MAX.getPlatformName(),"cant find applovin.sdk.key in manifest");
            return;
        }
        // This is stored only after the key check passes, so a failed attempt leaves the earlier
        // context in place; the application context, so the singleton keeps no activity alive.
        mContext = context.getApplicationContext();
        // Uses the context from the base class's weak reference, which initAds sets before this
        // runs.
        AppLovinSdk.initializeSdk( mActRef.get(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration){
                onInitSuccess();
                LogHelper.i(getAffName()+ " --initialized--- " +getNetWorkVersion());
            }
        });
    }

}
