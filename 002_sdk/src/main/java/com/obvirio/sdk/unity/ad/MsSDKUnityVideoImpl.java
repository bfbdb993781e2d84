/*
 * Bridges rewarded video ads to a Unity game through one shared instance, which keeps one wrapper
 * per place id in a map. A load goes from loadReward to setLoadCallback. That step reports a load
 * failure to Unity when no activity is set or the id is empty, and otherwise hands the cached or
 * new wrapper its load callback. Each wrapper listens to its own ad events and forwards them,
 * tagged with itself, to one shared callback. Load results go to Unity at once, while display,
 * click, reward, show-fail and close events wait in a queue until the app has focus. Closing an ad
 * drops its wrapper and loads a new one, and failed loads retry after growing delays.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxy;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.wrapper.video.AmRewardVideoAdListener;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoWrapper;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MsSDKUnityVideoImpl {
    /**
     * Double-checked singleton; volatile lets threads that skip the lock see the fully built
     * instance. The inner wrapper's setCallback reads this field directly.
     */
    private static volatile MsSDKUnityVideoImpl instance = null;

    public static MsSDKUnityVideoImpl getInstance() {
        if (MsSDKUnityVideoImpl.instance == null) {
            synchronized (MsSDKUnityVideoImpl.class) {
                if (MsSDKUnityVideoImpl.instance == null) {
                    MsSDKUnityVideoImpl.instance = new MsSDKUnityVideoImpl();
                }
            }
        }
        return MsSDKUnityVideoImpl.instance;
    }

    /**
     * Keyed by place id. An entry lives from its first load or query until its ad closes; the
     * close handler then removes it, so the next load builds a fresh wrapper.
     */
    private final Map<String, MsInnerRewardVideoWrapper> mWrappers = new ConcurrentHashMap<String, MsInnerRewardVideoWrapper>(5);
    /**
     * Returns the cached wrapper for this place id. Otherwise it builds one, but only when a game
     * activity is set, so it returns null when there is no activity and no cached entry.
     * Synchronized, so a retry on the work thread and a call from the game build one wrapper.
     */
    private synchronized MsInnerRewardVideoWrapper createSingleWrapper(String cpPlaceId) {
        MsInnerRewardVideoWrapper mSingleWrapper = null;

        synchronized (mWrappers) {
            if (mWrappers.containsKey(cpPlaceId)) {
                mSingleWrapper = mWrappers.get(cpPlaceId);
            }
        }

        // Every new wrapper gets the shared callback, so all place ids report through the same
        // handlers and share one retry counter.
        if (mGameActivity != null && mSingleWrapper == null) {
            mSingleWrapper = new MsInnerRewardVideoWrapper(mGameActivity, cpPlaceId);
            mSingleWrapper.setVideoAdListener(mSingleWrapper);//设置回调被 wrapper 代理
            mSingleWrapper.cpPlaceId = cpPlaceId;
            mSingleWrapper.callback = callback;

            synchronized (mWrappers) {
                mWrappers.put(cpPlaceId, mSingleWrapper);
            }
        }
        return mSingleWrapper;
    }

    /**
     * 加载激励视频广告。
     * @param cpPlaceId placeId
     */
    public void loadReward(String cpPlaceId) {
        // An empty id is reported by setLoadCallback.
        if (!TextUtils.isEmpty(cpPlaceId)) createSingleWrapper(cpPlaceId);//创建
        setLoadCallback(cpPlaceId);//设置加载回调并开始加载
    }

    /**
     * Null until the game sets it. While it is null, loads report failure, isReady returns false,
     * showReward does nothing and createSingleWrapper builds no wrapper.
     */
    private Activity mGameActivity;
    public void setGameActivity(Activity act) {
        mGameActivity = act;
    }

    private MsPolyProxyCallback polyProxyCallback;
    public void setPolyProxyCallback(MsPolyProxyCallback callback) {
        this.polyProxyCallback = callback;
    }

    AmRewardVideoLoadCallback mLoadCallback;
    protected void setLoadCallback(String cpPlaceId) {
        // Checked before the id, so a missing activity is reported even for an empty id. Without
        // this guard createSingleWrapper could return null and the setCallback call below would
        // throw.
        if (mGameActivity == null) {
            if (null != polyProxyCallback) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Reward_DidLoadFail, "activity is null", cpPlaceId);
            }
            return;
        }

        if (TextUtils.isEmpty(cpPlaceId)) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                MsPolyProxy.unityLogi("Innter ===>", "插件回调对象依赖的cp广告位不能为空");
            }
            if (null != polyProxyCallback) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Reward_DidLoadFail, "the cpPlaceId is empty", cpPlaceId);
            }
            return;
        }

        final MsInnerRewardVideoWrapper wrapper = createSingleWrapper(cpPlaceId);
        // Builds the wrapper's load callback on first use and hands it to the base wrapper; the
        // load result comes back through onLoadFailed or onLoadSuccessed.
        wrapper.setCallback();
    }


    public boolean isReady(String cpPlaceId) {
        if (mGameActivity == null) {
            return false;
        }

        // With an activity set this finds or builds a wrapper, so it is not null here. Querying an
        // unknown id therefore creates and caches a wrapper without calling setCallback on it.
        final MsInnerRewardVideoWrapper wrapper = createSingleWrapper(cpPlaceId);
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            MsPolyProxy.unityLogi("Innter ===>", "showInterstitial : " + wrapper + ",cpPlaceId: " + cpPlaceId);
        }

        return wrapper.isReady();
    }

    /**
     * 展示激励视频广告
     *
     * @param cpPlaceId placeId
     */
    public void showReward(final String cpPlaceId) {
        if(mGameActivity == null) {
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                MsPolyProxy.unityLogi("Reward ===>", "showReward show() fail, mGameActivity is ull ");
            }
            return;
        }

        final MsInnerRewardVideoWrapper wrapper = createSingleWrapper(cpPlaceId);
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            MsPolyProxy.unityLogi("Innter ===>", "showInterstitial : " + cpPlaceId + ", loadview: " + wrapper.loadedView + ",ready: " + wrapper.isReady());
        }

        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            MsPolyProxy.unityLogi("Reward ===>", "showReward show() : " + cpPlaceId);
        }
        
        // WillOpen is sent straight away, whether or not the ad is ready, unlike the later show
        // events, which go through the focus queue.
        if(null != polyProxyCallback) {
            polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Reward_WillOpen, "", cpPlaceId);
        }
        // The show call is posted to the main thread with a delay of 50 instead of running on the
        // caller's thread.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                wrapper.show();
            }
        }, 50);
    }

    /**
     * 直接向 Unity 发送消息
     * @param funcname 消息的函数名
     * @param message 消息内容
     */
    public void doctorSayToPlugin(String funcname, String message) {
        if(null != polyProxyCallback) {
            polyProxyCallback.invokeUnitySendMessage(funcname, message, "");
        }
    }

    /**
     * Starts true. While it is false, queued events stay in unityMessages until
     * onApplicationFocus(true) is called.
     */
    private boolean isAppFocused = true;
    private class UnityMessage {
        String function;
        String message;
        String placeId;
        String tag;
    }
    /**
     * First-in, first-out list of pending Unity events, filled from ad callbacks and drained on
     * the main thread; Vector synchronizes each add and remove.
     */
    private Vector<UnityMessage> unityMessages = new Vector<>(12);

    public void onApplicationFocus(boolean hasfocus) {
        isAppFocused = hasfocus;
        // Only regaining focus triggers delivery; losing focus just makes notifyRun stop at its
        // next check.
        if(isAppFocused) {
            if(null != polyProxyCallback  && unityMessages.size() > 0) {
                notifySendUnityMessageAfterFocused(100);
            }
        }
    }

    private void notifySendUnityMessageAfterFocused(int delaytime) {
        // Checks focus and queue again on the work thread after the delay, so losing focus within
        // the delay cancels this round; the sending itself is posted to the main thread.
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if(isAppFocused && unityMessages.size() > 0) {
                    BaseHelper.runOnMainThread(notifyRun);
                }
            }
        }, delaytime);
    }

    private Runnable notifyRun = new Runnable() {
        @Override
        public void run() {
            // Sends one message per run and posts itself again while messages remain, so events
            // leave in arrival order, one per main-thread pass. It stops if focus is lost or the
            // proxy callback is null, and the rest stay queued.
            if(isAppFocused && unityMessages.size() > 0 && null != polyProxyCallback) {
                final UnityMessage unityMessage = unityMessages.remove(0);
                polyProxyCallback.invokeUnitySendMessage(unityMessage.function, unityMessage.message, unityMessage.placeId);
                if(unityMessages.size() > 0) {
                    BaseHelper.runOnMainThread(this);
                }
            }
        }
    };

    /**
     * Every queued event comes through here. When focused it schedules delivery after 50, so a
     * burst of events may start several rounds; each round checks the size before removing, so
     * extra rounds find the queue empty and do nothing.
     */
    private void waitToSendUnityMessage(String function, String message, String placeId) {
        UnityMessage unityMessage = new UnityMessage();
        unityMessage.function = function;
        unityMessage.message = message;
        unityMessage.placeId = placeId;
        unityMessage.tag = "callbackMessageKeyFunctionName";

        unityMessages.add(unityMessage);
        if(isAppFocused) {
            notifySendUnityMessageAfterFocused(50);
        }
    }

    /** 激励广告重连次数 */
    private int mRewardAdsAttempt =0;
    /**
     * Shared by all wrappers; it routes ad events to Unity and drives reloading after a close or a
     * failed load.
     */
    private MsInnerRewardVideoWrapper.InnerRewardVideoCallback callback = new MsInnerRewardVideoWrapper.InnerRewardVideoCallback() {
        @Override
        public void onVideoAdClosed(MsInnerRewardVideoWrapper wrapper) {
            if(null != polyProxyCallback) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidClose, GlobalSettings.UNITY_VIDEO_CLose_log, wrapper.cpPlaceId);
            }
            // The closed wrapper is removed before loadReward, so createSingleWrapper builds a new
            // wrapper for this id instead of reusing the one whose ad was just shown.
            synchronized (mWrappers) {
                if (mWrappers.containsKey(wrapper.cpPlaceId)) {
                    mWrappers.remove(wrapper.cpPlaceId);
                }
            }
            loadReward(wrapper.cpPlaceId);
        }

        @Override
        public void onVideoAdClicked(MsInnerRewardVideoWrapper wrapper) {
            if(null != polyProxyCallback) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidClick, GlobalSettings.UNITY_VIDEO_CLICK_log, wrapper.cpPlaceId);
            }
        }

        @Override
        public void onVideoAdDontReward(MsInnerRewardVideoWrapper wrapper, String reason) {
            if(null != polyProxyCallback) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidAbandon, GlobalSettings.UNITY_VIDEO_NOTGIVEN_log+reason, wrapper.cpPlaceId);
            }
        }

        @Override
        public void onVideoAdDisplayed(MsInnerRewardVideoWrapper wrapper) {
            if(null != polyProxyCallback) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidOpen, GlobalSettings.UNITY_VIDEO_OPEN_log, wrapper.cpPlaceId);
            }
        }

        @Override
        public void onVideoAdReward(MsInnerRewardVideoWrapper wrapper) {
            if(null != polyProxyCallback ) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidGivien, GlobalSettings.UNITY_VIDEO_GIVEN_log, wrapper.cpPlaceId);
            }
        }

        @Override
        public void onVideoAdLoadFail(final MsInnerRewardVideoWrapper wrapper, String reason) {
            // Load results skip the focus queue and reach Unity at once.
            if(null != polyProxyCallback) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Reward_DidLoadFail, reason, wrapper.cpPlaceId);
            }

            // The counter is shared by all place ids and is reset only by a load success. After
            // ten failures in a row no further retry is scheduled until some other load call
            // succeeds.
            mRewardAdsAttempt++;
            if(mRewardAdsAttempt < 10) {
                // 重试间隔随失败次数递增，最长 64s
                long delay = TimeUnit.SECONDS.toMillis(Math.min(8, mRewardAdsAttempt) * 8L);
                BaseHelper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry goes through loadReward. If the activity was cleared in the
                        // meantime, setLoadCallback only reports a failure to Unity without
                        // reaching this callback, so the retry chain ends.
                        loadReward(wrapper.cpPlaceId);
                    }
                }, delay);
            }
        }

        @Override
        public void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper wrapper) {
            if(null != polyProxyCallback) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Reward_DidLoadSuccess, GlobalSettings.UNITY_VIDEO_loadok_log, wrapper.cpPlaceId);
            }
            mRewardAdsAttempt = 0;
        }

        @Override
        public void onVideoAdShowFail(MsInnerRewardVideoWrapper wrapper, String reason) {
            if(null != polyProxyCallback) {
                waitToSendUnityMessage(GlobalSettings.Function_Reward_DidShowFail, GlobalSettings.UNITY_VIDEO_showfail_log+": "+reason, wrapper.cpPlaceId);
            }
        }
    };

    /**
     * Static nested class, so it reaches the outer singleton only through the static instance
     * field. It is registered as its own ad listener and passes itself with every forwarded event,
     * so the shared callback knows the place id.
     */
    private static class MsInnerRewardVideoWrapper extends MsRewardVideoWrapper implements AmRewardVideoAdListener {
        String cpPlaceId;

        /**
         * {@link MsRewardVideoWrapper} 的构造。
         *
         * @param ctx       用于显示广告的activity
         * @param placeId 广告位信息
         */
        public MsInnerRewardVideoWrapper(Activity ctx, String placeId) {
            super(ctx, placeId);
        }

        @Override
        public void onVideoAdClicked() {
            if(callback != null) {
                callback.onVideoAdClicked(this);
            }
        }

        @Override
        public void onVideoAdClosed() {
            if(callback != null) {
                callback.onVideoAdClosed(this);
            }
        }

        /**
         * Set when the ad is displayed and never cleared; only the showReward log reads it.
         */
        boolean loadedView;
        @Override
        public void onVideoAdDisplayed() {
            loadedView = true;
            if(callback != null) {
                callback.onVideoAdDisplayed(this);
            }
        }

        @Override
        public void onVideoAdReward() {
            if(callback != null) {
                callback.onVideoAdReward(this);
            }
        }

        @Override
        public void onVideoAdDontReward(String error) {
            if(callback != null) {
                callback.onVideoAdDontReward(this, error);
            }
        }

        @Override
        public void onVideoAdShowFailed(String error) {
            if(callback != null) {
                callback.onVideoAdShowFail(this, error);
            }
        }

        /**
         * Assigned by createSingleWrapper; each forwarding method checks it for null before use.
         */
        InnerRewardVideoCallback callback;
        public AmRewardVideoLoadCallback loadCallback;
        public void setCallback() {
            // Created once per wrapper, so repeated loads of the same id reuse it. It reports
            // results with the wrapper itself as the argument.
            if(this.loadCallback == null) {
                this.loadCallback = new AmRewardVideoLoadCallback() {
                    @Override
                    public void onLoadFailed(String s) {
                        if (callback != null) {
                            callback.onVideoAdLoadFail(MsInnerRewardVideoWrapper.this, s);
                        }
                    }

                    @Override
                    public void onLoadSuccessed() {
                        if (callback != null) {
                            callback.onVideoAdLoadSuccess(MsInnerRewardVideoWrapper.this);
                        }
                    }
                };
            }
            // The singleton's proxy callback is read at each call, so the value set at that moment
            // is the one passed on with the load callback.
            MsInnerRewardVideoWrapper.this.setLoadCallback(this.loadCallback, MsSDKUnityVideoImpl.instance.polyProxyCallback);
        }


        /**
         * Gathers the show-side events from the ad listener and the load results from the load
         * callback, each carrying the wrapper that raised it.
         */
        protected interface InnerRewardVideoCallback {
            void onVideoAdClosed(MsInnerRewardVideoWrapper wrapper);
            void onVideoAdClicked(MsInnerRewardVideoWrapper wrapper);
            void onVideoAdDisplayed(MsInnerRewardVideoWrapper wrapper);//给show接口回调使用
            void onVideoAdReward(MsInnerRewardVideoWrapper wrapper);
            void onVideoAdDontReward(MsInnerRewardVideoWrapper wrapper, String s);
            void onVideoAdShowFail(MsInnerRewardVideoWrapper wrapper, String s);
            void onVideoAdLoadFail(MsInnerRewardVideoWrapper wrapper, String s);//给load接口回调
            void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper wrapper);//给load接口回调
        }
    }

}
