package com.obvirio.sdk.wrapper;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.managerad.load.LoadManager;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;
import com.obvirio.sdk.wrapper.video.MsRewardVideoLoadCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared show and peek state for ad wrappers. T is the load callback type a subclass stores.
 */
public abstract class AmBaseWrapper<T> {

    protected static final int MIN_INTERVAL_CLICK_TIME = 0;
    //默认最长等待显示时间5s
    private static final int MAX_DELAY_SHOW_TIME = 5000; //如果peek 5 秒钟还没有播放 设为播放失败
    public AmBaseAdapter mShowingAdapter;
    protected AtomicInteger mLoadCallCount = new AtomicInteger(0);

    //peek 时的时间戳，用于判断 peek 后是否迟迟未播放
    protected long mAdPeekStamp;
    /**
     * 最近一次点击播放时间
     * 防止连续播放同一类广告的时间 点击太快了
     */
    protected long mLastShowClickTime;
    protected T mAdsCallback;

    abstract protected boolean isValidated();

    abstract public AmAdType getAdType();

    abstract protected void playAd();

    //判断是否满足播放条件
    /*
     * By next show time
     * */
    protected boolean judgeShowByIntervalTime() {
        // Rejects a show requested sooner than MIN_INTERVAL_CLICK_TIME ms after the last markShow.
        // With the minimum at 0, this rejects only when the clock reads earlier than the last
        // mark, e.g. marked at 10,000 and now 9,990.
        if (System.currentTimeMillis() - mLastShowClickTime < MIN_INTERVAL_CLICK_TIME) {
            LogHelper.cpLogW(" 连续点击播放，忽略此次点击");
            return false;
        }
        return true;
    }

    //标记下最近一次播放时间 用来防止广告播放过快
    protected void markShow() {
        mLastShowClickTime = System.currentTimeMillis();
    }

    /**
     * A zero stamp stops errorInCallBack from counting, so an adapter that has reported an event
     * is not treated as stale.
     */
    protected void resetAdPeekTemp() {
        mAdPeekStamp = 0;
    }

    //peek 之后等待超过最长时间即视为出错
    /**
     * True once a peek stamp is set and more than 5000 ms have passed since it. For example, a
     * stamp at 1000 and a current time of 6001 gives true. A zero stamp means no pending peek and
     * never counts.
     */
    protected boolean errorInCallBack() {
        // Zero means no peek is pending. A peek at 1,000 and now 6,001 gives 5,001 > 5,000, an
        // error; exactly 5,000 is not.
        return mAdPeekStamp > 0 && (System.currentTimeMillis() - mAdPeekStamp > MAX_DELAY_SHOW_TIME);
    }

    /**
     * Destory the showing ad.
     * The adapter reference is cleared even if its destroy throws, and that error is dropped.
     * Repeated calls do nothing.
     */
    protected void destroy() {
        // The field is cleared in finally, so even a throwing destroy leaves no adapter held here.
        if (mShowingAdapter != null) {
            try {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.w("destory called in " + getAdType() + "wrapper");
                }
                mShowingAdapter.destroy();
            } catch (Throwable t) {
                // ignore throwable here
            } finally {
                mShowingAdapter = null;
            }
        }
    }

    protected void loadInterAd(AmBaseAdapter adAdapter, MsInterstitialLoadCallback callback, String adTag) {
        LoadManager.getInstance().loadAdapterNowInter(adAdapter, callback, adTag);
    }

    /**
     * Unlike the interstitial path, no ad tag is passed.
     */
    protected void loadRewardAd(AmBaseAdapter adAdapter, MsRewardVideoLoadCallback callback) {
        LoadManager.getInstance().loadAdapterNowReward(adAdapter, callback);
    }

    protected void loadInterAd(AmBaseAdapter adAdapter, AmInterstitialLoadCallback msInterstitialLoadCallback, String unitids) {
        LoadManager.getInstance().loadAdapterNowInter(adAdapter, msInterstitialLoadCallback, unitids);
    }

    protected void loadRewardAd(AmBaseAdapter adAdapter, AmRewardVideoLoadCallback msRewardVideoLoadCallback) {
        LoadManager.getInstance().loadAdapterNowReward(adAdapter, msRewardVideoLoadCallback);
    }

}
