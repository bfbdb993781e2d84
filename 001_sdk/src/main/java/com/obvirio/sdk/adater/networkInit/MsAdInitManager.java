/*
 * Runs a subclass's one-time ad network init with a timeout. initAds stores the caller's callback,
 * schedules a worker-thread timeout, sets the initing flag and posts innerInit to the main thread.
 * The subclass then calls onInitSuccess or onInitFail, which cancel the timeout, update the flags
 * and notify the stored callback; otherwise the timeout reports failure. The two flags decide
 * whether a later initAds answers at once, waits, or starts over.
 */
package com.obvirio.sdk.adater.networkInit;

import android.content.Context;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @apiNote 广告初始化回调统一接口
 */
public abstract class MsAdInitManager {

    /**
     * Fixed to the max name and passed in every success or failure report, whatever the subclass
     * is.
     */
    private String mMsAdPlatformName = MsAdPlatform.MAX.getPlatformName();
    /**
     * In seconds; createLoadCutDownTimer multiplies it by 1000, so the default 45 becomes a 45000
     * ms delay.
     */
    protected int loadTimeOut = 45;
    private AtomicBoolean managerInited = new AtomicBoolean(false);
    private AtomicBoolean managerIniting = new AtomicBoolean(false);
    protected WeakReference<Context> mActRef;

    /**
     * Synchronized so that concurrent calls cannot both start init. Each call replaces the stored
     * callback, even when init is done or in progress, so the latest caller gets the pending
     * result; a caller after success hears it at once.
     */
    public synchronized void initAds(Context ctx, AdsInitCallback adsInitCallback) {

        if (adsInitCallback == null) {
            LogHelper.e("AdsInitCallback is null ");
            return;
        }
        adsInitCallbacks = adsInitCallback;

        if (managerInited.get()) {
            LogHelper.i("has inited");
            adsInitCallback.onInitSuccess(mMsAdPlatformName);
            return;
        } else if (managerIniting.get()) {
            LogHelper.i("initing");
            return;
        }
        // Reached after the callback is stored, so with a null context that callback hears nothing
        // until another call succeeds or fails.
        if (ctx == null) {
            LogHelper.e("activity is null ");
            return;
        }
        mActRef = new WeakReference<>(ctx);
        // Started before the initing flag is set and innerInit is posted, so the timeout also
        // covers the wait for the main thread.
        createLoadCutDownTimer();
        managerIniting.set(true);
        BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
            @Override
            public void run() {

                try {
                    // 计算占位
                    int len = 0;
                    if (getAffName().length() < 10) {
                        len = 10 - getAffName().length();
                    }
                    StringBuffer holder = new StringBuffer("");
                    if (len != 0) {
                        for (int i = 0; i < len; i++) {
                            holder.append(" ");
                        }
                    }

                    // Passes the stored field, not the parameter, so if the timeout has already
                    // fired and cleared it, innerInit receives null.
                    innerInit(ctx, adsInitCallbacks);
                } catch (Throwable e) {
                    LogHelper.e(" init has error" + e.getMessage());
                    onInitFail(mMsAdPlatformName, e.getMessage());
                }
            }
        }));
    }

    protected abstract void innerInit(Context ctx, AdsInitCallback adsInitCallback);

    private AdsInitCallback adsInitCallbacks;

    private RunWrapper timeOutRunnable;

    private void createLoadCutDownTimer() {
        if (timeOutRunnable != null && timeOutRunnable.isRunnig()) {
            return;
        }
        timeOutRunnable = new RunWrapper(new Runnable() {
            @Override
            public void run() {
                // Clearing the callback makes the timeout report at most once. A later success or
                // failure then notifies nobody, and a later initAds may start again.
                managerIniting.set(false);
                if (adsInitCallbacks != null) {
                    adsInitCallbacks.onInitFail(mMsAdPlatformName, "Time Out");
                    adsInitCallbacks = null;
                }
            }
        });
        BaseHelper.runOnWorkThread(timeOutRunnable, loadTimeOut * 1000);
    }

    public boolean getInitState() {
        return managerInited.get();
    }

    public abstract String getAffName();

    /**
     * Clearing both flags lets the next initAds start init again; the stored callback is kept, not
     * cleared.
     */
    public void onInitFail(String str, String msg) {

        BaseHelper.removeOnWorkThread(timeOutRunnable);
        // the timeout may already have reported and cleared the callback
        if (adsInitCallbacks != null) {
            adsInitCallbacks.onInitFail(str, msg);
        }
        managerIniting.set(false);
        managerInited.set(false);
    }

    /**
     * Marks init done even when the timeout has already reported failure, so a later initAds then
     * reports success at once.
     */
    public void onInitSuccess() {
        BaseHelper.removeOnWorkThread(timeOutRunnable);
        managerIniting.set(false);
        managerInited.set(true);
        if (adsInitCallbacks != null) {
            adsInitCallbacks.onInitSuccess(mMsAdPlatformName );
        }
    }

    public abstract String getNetWorkVersion();

}
