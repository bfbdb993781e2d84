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
import com.obvirio.sdk.unity.ad.AmSdkRevenuePaidUnity;
import com.obvirio.sdk.util.LogHelper;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry point: holds the last activity weakly and the application context strongly, and
 * starts MAX initialisation once.
 */
public class AmSDK extends AmsdkWrapper {
    public static AtomicBoolean sInited = new AtomicBoolean(false);
    private static Context sContext;
    /**
     * Held weakly so the SDK never keeps a finished activity alive. Once it is collected,
     * getContext falls back to sContext.
     */
    private static WeakReference<Activity> sActivity;
    protected static boolean sIsInitedSDK;
    private static AmSdkRevenuePaidUnity revenuePaidUnity;


    /**
     * Prefers the last recorded activity while it is still alive, then falls back to the
     * application context from initAd; null before either is set.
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
     * Null is ignored so a previously recorded activity is kept; the old reference is cleared
     * before being replaced.
     * A null activity is ignored, so the earlier activity stays registered.
     */
    protected static void setActivity(Activity activity)  {
        if(activity!=null){
            if (sActivity != null) {
                sActivity.clear();
            }
            sActivity = new WeakReference<>(activity);
        }
    }

    /**
     * @param initializationListener 初始化结果监听器
     */
    public static void initAd(final Context context, final AmSdkInitializationListener initializationListener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // The flag is set before initialisation runs, so later calls return early even if the
        // first attempt reported failure.
        // The flag is set before any init work runs, so a second call returns early even if the
        // first attempt reported failure.
        if (sIsInitedSDK) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                Log.w("AdraicSDK1.0.0.1===", "AMSDK已经进行过初始化");
            }
            return;
        }
        sIsInitedSDK = true;
        // A null listener keeps whatever listener GlobalSettings already holds; the init results
        // below are read back from there.
        // A null listener leaves whatever listener GlobalSettings already holds.
        if (initializationListener != null) {
            GlobalSettings.setsAmSdkInitializationListener(initializationListener);
        }
        // Only an Activity is recorded; other contexts still continue and rely on the application
        // context.
        if (context instanceof Activity) {
            // 在Activity初始化的并绑定 初始化SDK
            setActivity((Activity) context);
        } else {
            Log.w("AdraicSDK1.0.0.1===", "Please init SDK with activity ", null);
        }
        // Kept as the fallback for getContext once the activity is gone.
        sContext = context.getApplicationContext();
        // The original context is passed on, not the application context; the network init takes
        // any context.
        initAdSdk(context);
    }

    /**
     * 初始化SDK
     * 具体初始化逻辑
     *
     * @param context 上下文
     */
    private static void initAdSdk(Context context) {
        // The lifecycle listener list is rebuilt here, and the MAX listener is added only when MAX
        // mediation is detected.
        // A new list replaces any lifecycle listeners from earlier.
        listeners = new CopyOnWriteArrayList<>();
        boolean hasMax = AdUnionCheckHelper.hasMaxMediation();
        if (hasMax) {
            listeners.add(new MaxLifeCycleListener());
            // Only the MAX platform is initialized, and its success or failure is forwarded to the
            // stored listener.
            MsAdInitManager msAdInitManager = MsAdNetWorkInitFactory.getInstance(MsAdPlatform.MAX.getPlatformName());
            msAdInitManager.initAds(context, new AdsInitCallback() {
                @Override
                public void onInitSuccess(String name) {
                    sInited.set(true);
                    GlobalSettings.getsAmSdkInitializationListener().onInitializationSuccess();
                }

                @Override
                public void onInitFail(String affName, String reason) {
                    GlobalSettings.getsAmSdkInitializationListener().onInitializationFail(reason);
                }
            });
        } else {
            // Without MAX mediation, failure is reported straight away through the stored
            // listener.
            // When hasMaxMediation is false, the failure is reported to the stored listener and no
            // network is initialized.
            GlobalSettings.getsAmSdkInitializationListener().onInitializationFail("max has not improved, please check it ");
        }
    }

    /**
     * 打开或关闭debug模式
     * 是否开启Debug模式
     * @param isDebug debug开关
     */
    public static void setDebuggable(boolean isDebug) {
        // One flag drives both the SDK's own log checks and LogHelper's debug output.
        GlobalSettings.getInstance().setADS_RELEASE_LOG(isDebug);
        LogHelper.enableDebugMode(isDebug);
    }

    /**
     * SDK是否已完成初始化
     * Reads sInited, which turns true once initialisation has succeeded; sIsInitedSDK, set by
     * initAd when it starts, does not say that it succeeded.
     */
    public static boolean isSdkInited() {
        return sInited.get();
    }

    /**
     * 进入MAX调试器
     * 为了测试，打开调试面板
     */
    public static void openDebug(Context context) {
        // Opens AppLovin's mediation debugger for the SDK instance tied to this context.
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    public static void isFacebookInited() {
    }


}
