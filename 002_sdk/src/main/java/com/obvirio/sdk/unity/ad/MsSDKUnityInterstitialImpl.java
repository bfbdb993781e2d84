/*
 * Connects a game engine's interstitial ad calls to one wrapper per placement id and sends the
 * results back through a MsPolyProxyCallback. A lazily built singleton keeps the wrappers in a
 * concurrent map, and loadInter, isReady and showInterstitial all get them from
 * createInnerWrapper, which builds one only after setGameActivity has supplied an activity. Each
 * wrapper passes its ad and load events to the single shared callback field. Load results go to
 * Unity at once, while display, click, close and show-fail events are queued and sent only while
 * the app has focus. Closing an ad drops its wrapper and loads a fresh one, and a failed load is
 * retried after a growing delay.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxy;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialAdListener;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialWrapper;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 静态单例实现
 */
public class MsSDKUnityInterstitialImpl {

    /**
     * Volatile, so a thread that passes the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile MsSDKUnityInterstitialImpl instance = null;

    /**
     * 获取单例对象
     *
     * @return 实例对象
     */
    public static MsSDKUnityInterstitialImpl getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MsSDKUnityInterstitialImpl.class) {
                if (instance == null) {
                    instance = new MsSDKUnityInterstitialImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Also re-entered from onClosed and from the load-failure retry, so the same path serves first
     * loads, reloads and retries.
     */
    public void loadInter(String placement){
        // An empty placement is reported by setCallbackAt.
        if (!TextUtils.isEmpty(placement)) createInnerWrapper(placement);
        setCallbackAt(placement);
    }

    /**
     * While null, isReady returns false, showInterstitial does nothing, and setCallbackAt reports
     * a load failure to Unity.
     */
    private Activity mGameActivity;

    public void setGameActivity(Activity gameActivity) {
        this.mGameActivity = gameActivity;
    }

    /**
     * While null, no message of any kind reaches Unity, and close, show, click and show-fail
     * events are not even queued. setCallback also hands it to each wrapper's load.
     */
    private MsPolyProxyCallback polyProxyCallback;

    public void setPolyProxyCallback(MsPolyProxyCallback playPolyCallback) {
        this.polyProxyCallback = playPolyCallback;
    }

    /**
     * Each wrapper is registered as its own ad listener, and it turns every listener call into a
     * callback that carries the wrapper, so the outer code knows which placement fired.
     */
    private static class MsInnerInterstitialWrapper extends MsInterstitialWrapper implements AmInterstitialAdListener{

        protected interface InnerInterstitialCallback {
            void onClosed(MsInnerInterstitialWrapper wrapper);

            void onDisplayed(MsInnerInterstitialWrapper wrapper);

            void onDisplayedFail(MsInnerInterstitialWrapper ins, String message);

            void onClicked(MsInnerInterstitialWrapper wrapper);

            void onLoadFailed(MsInnerInterstitialWrapper ins, String message);

            void onLoadSuccessed(MsInnerInterstitialWrapper wrapper);
        }

        public MsInnerInterstitialWrapper(Activity activity, String cpPlacementId) {
            super(activity, cpPlacementId);
        }

        /**
         * Set by createInnerWrapper. It is the map key removed on close and the placement reloaded
         * on close or after a failed load.
         */
        String cpPlaceId;
        /**
         * Set on the first onDisplayed and read here only for the log in showInterstitial.
         */
        boolean loadedView;

        InnerInterstitialCallback callback;

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onClicked(this);
            }
        }

        @Override
        public void onClosed() {
            if (callback != null) {
                callback.onClosed(this);
            }
        }

        @Override
        public void onDisplayed() {
            loadedView = true;
            if (callback != null) {
                callback.onDisplayed(this);
            }
        }

        @Override
        public void onShowFailed(String message) {
            if (callback != null) {
                callback.onDisplayedFail(this, message);
            }
        }

        /**
         * Built on the first setCallback and reused after that, so repeated loads of one placement
         * share one load callback. The video id passed on success is ignored.
         */
        public AmInterstitialLoadCallback loadCallback;

        public void setCallback() {
            if (loadCallback == null) {
                loadCallback = new AmInterstitialLoadCallback() {
                    @Override
                    public void onLoadFailed(String message) {
                        if (callback != null) {
                            callback.onLoadFailed(MsInnerInterstitialWrapper.this, message);
                        }
                    }

                    @Override
                    public void onLoadSuccessed(String cpVideoId) {
                        //加载成功
                        if (callback != null) {
                            callback.onLoadSuccessed(MsInnerInterstitialWrapper.this);
                        }
                    }
                };
            }
            // Reads the singleton's proxy callback at call time, so a proxy set later reaches a
            // wrapper only on its next setCallback.
            setLoadCallback(loadCallback, instance.polyProxyCallback);
        }
    }


    /**
     * Keyed by placement id. An entry is removed when its ad closes, so the next load of that
     * placement builds a new wrapper.
     */
    private final Map<String, MsInnerInterstitialWrapper> mWrappers = new ConcurrentHashMap<>(5);

    /**
     * Synchronized, so a retry on the work thread and a call from the game build one wrapper.
     * Without a game activity no wrapper is built, and null is returned.
     */
    private synchronized MsInnerInterstitialWrapper createInnerWrapper(String cpPlaceId) {
        MsInnerInterstitialWrapper wrapper = null;
        synchronized (mWrappers) {
            if (mWrappers.containsKey(cpPlaceId)) {
                wrapper = mWrappers.get(cpPlaceId);
            }
        }
        // The wrapper is wired as its own listener and given the shared callback before it is put
        // in the map, so no other caller gets a half-built one.
        if (wrapper == null && mGameActivity != null) {
            wrapper = new MsInnerInterstitialWrapper(mGameActivity, cpPlaceId);
            wrapper.setInterstitialAdListener(wrapper);
            wrapper.cpPlaceId = cpPlaceId;
            wrapper.callback = callback;

            synchronized (mWrappers) {
                mWrappers.put(cpPlaceId, wrapper);
            }
        }
        return wrapper;
    }

    /**
     * 广告是否已经加载的检测
     * @param cpPlaceId 广告位的place名称
     * @return true：已经加载；  false：没有加载或者广告位不存在
     */
    public boolean isReady(String cpPlaceId){
        if (null == mGameActivity) {
            return false;
        } else {
            // The activity is set here, so an unknown placement gets a new wrapper stored for it,
            // and the answer comes from that new wrapper's isReady.
            MsInnerInterstitialWrapper wrapper = createInnerWrapper(cpPlaceId);
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                MsPolyProxy.unityLogi("Innter ===>", "showInterstitial : " + wrapper + ",cpPlaceId: " + cpPlaceId);
            }
            return wrapper.isReady();
        }

    }

    /**
     * 预加载listener
     *
     * @param cpPlaceId：广告的唯一标识
     */
    protected void setCallbackAt(String cpPlaceId) {
        // The activity check comes first, so an empty placement with no activity is reported as
        // "activity is null".
        if (null == mGameActivity) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Interstitial_DidLoadFail, "activity is null", cpPlaceId);
            }
            return;
        }

        if (TextUtils.isEmpty(cpPlaceId)) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                MsPolyProxy.unityLogi("Innter ===>", "插件回调对象依赖的cp广告位不能为空");
            }
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Interstitial_DidLoadFail, "the cpPlaceId is empty", cpPlaceId);
            }
            return;
        }

        // Both checks passed, so createInnerWrapper returns a non-null wrapper here.
        MsInnerInterstitialWrapper wrapper = createInnerWrapper(cpPlaceId);
        wrapper.setCallback();
    }



    /**
     * U3d调用此方法展示插屏广告
     *
     * @param cpPlaceId 广告位标识
     */
    public void showInterstitial(String cpPlaceId) {
        if (null == mGameActivity) {
            return;
        } else {
            MsInnerInterstitialWrapper wrapper = createInnerWrapper(cpPlaceId);
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                MsPolyProxy.unityLogi("Innter ===>", "showInterstitial : " + cpPlaceId + ", loadview: " + wrapper.loadedView + ",ready: " + wrapper.isReady());
            }
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                MsPolyProxy.unityLogi("Innter ===>", "showInterstitial show()");
            }
            // Willshow goes to Unity at once, not queued, and it is sent whether or not the
            // wrapper is ready. Whether the ad actually shows comes back later through onDisplayed
            // or onShowFailed.
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Interstitial_Willshow, "", cpPlaceId);
            }
            // The show runs on the main thread after a 50 ms delay.
            BaseHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    wrapper.show();
                }
            }, 50);
        }
    }



    /**
     * Starts true, so events queued before any focus report are sent without waiting.
     */
    private boolean isAppFocused = true;

    /**
     * 记录应用焦点状态，重新获得焦点后发送缓存的Unity消息
     */
    public void onApplicationFocus(boolean hasFocus) {
        // On regaining focus with messages waiting, a drain is scheduled after 100 ms. Losing
        // focus only stops further sends.
        this.isAppFocused = hasFocus;
        if (isAppFocused && polyProxyCallback != null && unityMessages.size() > 0) {
            notifySendUnityMessageAfterFocused(100);
        }
    }

    private class UnityMessage {
        String eventName;
        String message;
        String placement;
    }

    /**
     * A FIFO queue. Ad callbacks add to it, and notifyRun removes from it on the main thread.
     */
    private Vector<UnityMessage> unityMessages = new Vector<>(12);

    /**
     * After the delay, the work thread checks focus and the queue again before posting notifyRun.
     * If focus was lost in the meantime, the messages wait for the next onApplicationFocus(true).
     */
    private void notifySendUnityMessageAfterFocused(int delay) {
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (isAppFocused && unityMessages.size() > 0) {
                    BaseHelper.runOnMainThread(notifyRun);
                }
            }
        }, delay);
    }


    /**
     * Sends one message per run and reposts itself while more remain. With three messages queued,
     * it takes three main-thread runs, and a loss of focus between runs stops the drain.
     */
    private Runnable notifyRun = new Runnable() {
        @Override
        public void run() {
            if (isAppFocused && unityMessages.size() > 0 && polyProxyCallback != null) {
                UnityMessage unityMessage = unityMessages.remove(0);
                polyProxyCallback.invokeUnitySendMessage(unityMessage.eventName, unityMessage.message, unityMessage.placement);
                if (unityMessages.size() > 0) {
                    BaseHelper.runOnMainThread(this);
                }
            }
        }
    };

    /**
     * Always enqueues, but schedules a drain only while focused. Overlapping drains are harmless
     * because every run is on the main thread and rechecks the size before removing.
     */
    private void WaitToInvokeUnitySendMessage(String eventName, String message, String placement) {
        UnityMessage unityMessage = new UnityMessage();
        unityMessage.eventName = eventName;
        unityMessage.message = message;
        unityMessage.placement = placement;
        unityMessages.add(unityMessage);
        if (isAppFocused) {
            notifySendUnityMessageAfterFocused(50);
        }
    }


    /**
     * 预加载失败和成功的重要回调
     */
    private MsInnerInterstitialWrapper.InnerInterstitialCallback callback = new MsInnerInterstitialWrapper.InnerInterstitialCallback() {
        @Override
        public void onClosed(MsInnerInterstitialWrapper ins) {
            if (polyProxyCallback != null) {
                WaitToInvokeUnitySendMessage(GlobalSettings.Function_Interstitial_Didclose, GlobalSettings.UNITY_Interstitial_close_log, ins.cpPlaceId);
            }
            // The wrapper is removed before loadInter, so createInnerWrapper builds a new wrapper
            // instead of reusing the closed one.
            synchronized (mWrappers) {
                mWrappers.remove(ins.cpPlaceId);
            }
            loadInter(ins.cpPlaceId);
        }

        @Override
        public void onDisplayed(MsInnerInterstitialWrapper ins) {
            // Display, show-fail and click events go through the queue, so they are held while the
            // app is out of focus.
            if (polyProxyCallback != null) {
                WaitToInvokeUnitySendMessage(GlobalSettings.Function_Interstitial_Didshow, GlobalSettings.UNITY_Interstitial_show_log, ins.cpPlaceId);
            }

        }

        @Override
        public void onDisplayedFail(MsInnerInterstitialWrapper ins, String message) {
            if (polyProxyCallback != null) {
                WaitToInvokeUnitySendMessage(GlobalSettings.Function_Interstitial_DidShowFail, "Interstitial Ad onDisplayedFail() ：" + message, ins.cpPlaceId);
            }
        }

        @Override
        public void onClicked(MsInnerInterstitialWrapper ins) {
            if (polyProxyCallback != null) {
                WaitToInvokeUnitySendMessage(GlobalSettings.Function_Interstitial_Didclick, GlobalSettings.UNITY_Interstitial_click_log, ins.cpPlaceId);
            }
        }

        @Override
        public void onLoadFailed(MsInnerInterstitialWrapper ins, String message) {
            if (polyProxyCallback != null) {
                // Load failures go to Unity at once, not through the focus queue.
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Interstitial_DidLoadFail, GlobalSettings.UNITY_Interstitial_loadfail_log + message, ins.cpPlaceId);
            }
            //延迟后再次加载
            mInterstitialAdsAttempt++;
            // The delay is 8 × min(8, attempts) seconds. Attempt 1 waits 8 s, attempt 3 waits 24
            // s, and attempts 8 and 9 wait 64 s. On the tenth failure in a row, no retry is
            // scheduled.
            if (mInterstitialAdsAttempt < 10) {
                long delayMillis = TimeUnit.SECONDS.toMillis(8 * (long) Math.min(8, mInterstitialAdsAttempt));

                BaseHelper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry reuses the placement's existing wrapper, which is still in the
                        // map.
                        loadInter(ins.cpPlaceId);
                    }
                }, delayMillis);
            }
        }

        @Override
        public void onLoadSuccessed(MsInnerInterstitialWrapper ins) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Interstitial_DidLoadSuccess, GlobalSettings.UNITY_Interstitial_loadok_log, ins.cpPlaceId);
            }
            // Any successful load resets the shared failure counter, for every placement.
            mInterstitialAdsAttempt = 0;
        }
    };



    /**
     * Counts load failures in a row, shared by all placements. Only onLoadSuccessed resets it.
     */
    private int mInterstitialAdsAttempt = 0;


}
