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
    private static WeakReference<Activity> sActivity;
    private static AmSdkRevenuePaidUnity revenuePaidUnity;


    /**
     * Prefers the last recorded activity while it is still alive, then falls back to the
     * application context from initAd; null before either is set.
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
        if (sIsInitedSDK) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                Log.w("AdraicSDK1.0.0.1===", "AMSDK已经进行过初始化");
            }
            return;
        }
        sIsInitedSDK = true;
        // A null listener keeps whatever listener GlobalSettings already holds; the init results
        // below are read back from there.
        if (initializationListener != null) {
            GlobalSettings.setsAmSdkInitializationListener(initializationListener);
        }
        // Only an Activity is recorded; other contexts still continue and rely on the application
        // context.
        if (context instanceof Activity) {
            setActivity((Activity) context);
        } else {
            Log.w("AdraicSDK1.0.0.1===", "Please init SDK with activity ", null);
        }
        sContext = context.getApplicationContext();
        initAdSdk(context);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    private static void initAdSdk(Context context) {
        // The lifecycle listener list is rebuilt here, and the MAX listener is added only when MAX
        // mediation is detected.
        listeners = new CopyOnWriteArrayList<>();
        boolean hasMax = AdUnionCheckHelper.hasMaxMediation();
        if (hasMax) {
            listeners.add(new MaxLifeCycleListener());
            MsAdInitManager msAdInitManager = MsAdNetWorkInitFactory.getInstance(MsAdPlatform.MAX.getPlatformName());
            msAdInitManager.initAds((Activity) context, new AdsInitCallback() {
                @Override
                public void onInitSuccess(String name) {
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
            GlobalSettings.getsAmSdkInitializationListener().onInitializationFail("max has not improved, please check it ");
        }
    }

    /**
     * 打开或关闭debug模式
     * @param isDebug debug开关
     */
    public static void setDebuggable(boolean isDebug) {
        GlobalSettings.getInstance().setADS_RELEASE_LOG(isDebug);
        LogHelper.enableDebugMode(isDebug);
    }

    /**
     * Reads sInited, which is a separate flag from the sIsInitedSDK flag set by initAd.
     */
    private static boolean isSdkInited() {
        return sInited.get();
    }

    /**
     * 进入MAX调试器
     */
    public static void openDebug(Context context) {
        // Opens AppLovin's mediation debugger for the SDK instance tied to this context.
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    public static void isFacebookInited() {
    }


}
