package com.obvirio.sdk.wrapper.banner;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AmGameEasyBannerWrapper extends BannerImpl {
    private static volatile AmGameEasyBannerWrapper instance;

    private Map<String, BannerAdListener> mCallbacks = new ConcurrentHashMap<String, BannerAdListener>(2);

    /**
     * A lazy singleton with double-checked locking. volatile makes the object built inside the
     * lock visible to other threads.
     */
    public static AmGameEasyBannerWrapper getInstance(){
        if (instance == null) {
            synchronized(AmGameEasyBannerWrapper.class) {
                if (instance == null) {
                    instance = new AmGameEasyBannerWrapper();
                }
            }
        }
        return instance;
    }

    public void initGameBannerWithActivity(Activity activity){
        setGameActivity(activity);
    }

    /** 选择在屏幕上显示的位置：0为顶部，1为底部 **/
    public void showTopBannerAtADPlaceId(String cpplacement){
        showBanner(cpplacement, 0);
    }

    public void showBottomBannerAtADPlaceId(String cpplacement){
        showBanner(cpplacement, 1);
    }

    /** 设置用户交互的Callback **/
    public void addBannerCallbackAtADPlaceId(String cpplacement,BannerAdListener listener){
        // Keeps one listener per placement. A null listener only removes the existing one.
        mCallbacks.remove(cpplacement);
        if(null != listener) mCallbacks.put(cpplacement,listener);
    }
}
