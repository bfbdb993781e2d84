package com.obvirio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.adater.networkInit.AdsInitCallback;
import com.obvirio.sdk.adater.networkInit.MsAdInitManager;
import com.obvirio.sdk.adater.networkInit.MsAdNetWorkInitFactory;
import com.obvirio.sdk.hepler.AdUnionCheckHelper;
import com.obvirio.sdk.lifecycle.MaxLifeCycleListener;
import com.obvirio.sdk.listener.AmSdkInitializationListener;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AmSDK extends AmsdkWrapper {

    public static AtomicBoolean sInited = new AtomicBoolean(false);


    private static Context sContext;

    /**
     * Held weakly so the SDK never keeps a finished activity alive. Once it is collected,
     * getContext falls back to sContext.
     */
    private static WeakReference<Activity> sActivity;
    protected static boolean sIsInitedSDK;


    /**
     * Prefers the most recent live activity. Otherwise it returns the application context stored
     * by initAd, which is null until initAd has run.
     */
    public static Context getContext() {
        if (sActivity != null && sActivity.get() != null) {
            return sActivity.get();
        }
        return sContext;
    }

    /**
     * A null activity is ignored, so the earlier activity stays registered.
     */
    protected static void setActivity(Activity activity) {
        if (activity != null) {
            if (sActivity != null) {
                sActivity.clear();
            }
            sActivity = new WeakReference<>(activity);
        }
    }

    public static void initAd(Context context, final AmSdkInitializationListener sdkInitResultListener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // The flag is set before any init work runs, so a second call returns early even if the
        // first attempt reported failure.
        if (sIsInitedSDK) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                Log.w("AdraicSDK1.0.0.1===", "AMSDK已经进行过初始化");
            }
            return;
        } else {
            sIsInitedSDK = true;
        }
        // A null listener leaves whatever listener GlobalSettings already holds.
        if (sdkInitResultListener != null) {
            GlobalSettings.setsAmSdkInitializationListener(sdkInitResultListener);
        }

        if (context instanceof Activity) {
            // 在Activity初始化的并绑定 初始化SDK
            setActivity((Activity) context);
        } else {
            Log.w("AdraicSDK1.0.0.1===", "Please init SDK with activity ", null);
        }
        // Kept as the fallback for getContext once the activity is gone.
        sContext = context.getApplicationContext();

        // The original context is passed on, not the application context, because initAdSdk hands
        // it to the network init as an Activity.
        initAdSdk(context);

    }

    /**
     * 具体初始化逻辑
     */
    private static void initAdSdk(Context context) {
        // A new list replaces any lifecycle listeners from earlier.
        listeners = new CopyOnWriteArrayList<>();
        // When hasMaxMediation is false, the failure is reported to the stored listener and no
        // network is initialized.
        if (AdUnionCheckHelper.hasMaxMediation()) {
            listeners.add(new MaxLifeCycleListener());
        } else {
            GlobalSettings.getsAmSdkInitializationListener().onInitializationFail("max has not improved, please check it ");
            return;
        }

        // Only the MAX platform is initialized, and its success or failure is forwarded to the
        // stored listener.
        MsAdInitManager initManager = MsAdNetWorkInitFactory.getInstance(MsAdPlatform.MAX.getPlatformName());
        initManager.initAds((Activity) context, new AdsInitCallback() {
            @Override
            public void onInitSuccess(String affName) {
                GlobalSettings.getsAmSdkInitializationListener().onInitializationSuccess();
            }

            @Override
            public void onInitFail(String affName, String errorMsg) {
                GlobalSettings.getsAmSdkInitializationListener().onInitializationFail(errorMsg);
            }
        });
    }


    /**
     * 是否开启Debug模式
     */
    public static void setDebuggable(boolean debugMode) {

        // One flag drives both the SDK's own log checks and LogHelper's debug output.
        GlobalSettings.getInstance().setADS_RELEASE_LOG(debugMode);
        LogHelper.enableDebugMode(debugMode);
    }

    /**
     * SDK是否已完成初始化
     */
    public static boolean isSdkInited() {
        return sInited.get();
    }

    /**
     * 为了测试，打开调试面板
     */
    public static void openDebug(Context context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }
}
