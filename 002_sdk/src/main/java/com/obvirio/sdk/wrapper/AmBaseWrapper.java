package com.obvirio.sdk.wrapper;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.managerad.load.LoadManager;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.Interstial.AmInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.video.AmRewardVideoLoadCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared show and peek state for ad wrappers. T is the load callback type a subclass stores.
 */
public abstract class AmBaseWrapper<T> {
    
    protected T mAdsCallback;
	public AmBaseAdapter mShowingAdapter;
	protected long mLastShowClickTime;
	protected long mAdPeekStamp;
	protected AtomicInteger mLoadCallCount = new AtomicInteger(0);
	protected static final int MIN_INTERVAL_CLICK_TIME = 0;

	//默认最长等待显示时间5s
	private static final int MAX_DELAY_SHOW_TIME = 5000; //5s
	
	/**
	 * True once a peek stamp is set and more than 5000 ms have passed since it. For example, a
	 * stamp at 1000 and a current time of 6001 gives true. A zero stamp means no pending peek and
	 * never counts.
	 */
	protected boolean errorInCallBack() {
		return mAdPeekStamp > 0 && System.currentTimeMillis() - mAdPeekStamp > MAX_DELAY_SHOW_TIME;
	}
	protected abstract void playAd();
	public abstract AmAdType getAdType();
	/*
	 * By next show time
	 * */
	protected boolean judgeShowByIntervalTime() {
		// Rejects a show requested sooner than MIN_INTERVAL_CLICK_TIME ms after the last markShow.
		if (System.currentTimeMillis() - mLastShowClickTime < MIN_INTERVAL_CLICK_TIME) {
			LogHelper.cpLogW(" 连续点击播放，忽略此次点击");
			return false;
		}
		return true;
	}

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

	protected abstract boolean isValidated();
	/**
	 * Destory the showing ad.
	 */
	protected void destroy() {
		// The field is cleared in finally, so even a throwing destroy leaves no adapter held here.
		if (mShowingAdapter != null) {
			try {
				if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
					LogHelper.w("destory called in " + getAdType() + "wrapper");
				}
				mShowingAdapter.destroy();
			} catch (Throwable ignore) {
				// ignore throwable here
			} finally {
				mShowingAdapter = null;
			}
		}
	}

	protected void loadInterAd(AmBaseAdapter adAdapter, AmInterstitialLoadCallback msInterstitialLoadCallback, String unitids) {
		LoadManager.getInstance().loadAdapterNowInter(adAdapter, msInterstitialLoadCallback, unitids);
	}
	protected void loadRewardAd(AmBaseAdapter adAdapter, AmRewardVideoLoadCallback msRewardVideoLoadCallback) {
		LoadManager.getInstance().loadAdapterNowReward(adAdapter, msRewardVideoLoadCallback);
	}



}
