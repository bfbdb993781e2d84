/*
 * Manages top and bottom banner placements through a lazily created singleton and hands showing,
 * hiding and removal to the inherited banner implementation. initGameBannerWithActivity passes the
 * activity and this object's own callback to that base class. Banner events that come back through
 * the callback go to Java BannerAdListener objects registered per placement id in a concurrent
 * map, not to Unity.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.banner.BannerAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AmGameEasyBanner extends MsSDKUnityBannerImpl {

    /**
     * Keyed by placement id; ConcurrentHashMap lets registration and event dispatch run on
     * different threads without extra locking.
     */
    private Map<String,BannerAdListener> mCallbacks = new ConcurrentHashMap<>(2);
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AmGameEasyBanner instance;
    public static AmGameEasyBanner getInstance() {
        if (instance == null) {
            synchronized (AmGameEasyBanner.class) {
                if (instance == null) {
                    instance = new AmGameEasyBanner();
                }
            }
        }
        return instance;
    }

    public void initGameBannerWithActivity(Activity activity){
        setGameActivity(activity);
        setPolyProxyCallback(polyProxyCallback);
    }

    public void removeGameBannerAtADPlaceId(String AdPlaceID){
        removeBanner(AdPlaceID);
    }
    /** 选择在屏幕上显示的位置：0为顶部，1为底部 **/
    // position 0: top
    public void showTopBannerAtADPlaceId(String AdPlaceID){
        showBanner(AdPlaceID,Banner_Layout_Top);
    }
    // position 1: bottom
    public void showBottomBannerAtADPlaceId(String AdPlaceID){
        showBanner(AdPlaceID,Banner_Layout_Bottom);
    }
    public void hideTopBanner(){
        hideBanner(Banner_Layout_Top);
    }
    public void hideBottomBanner(){
        hideBanner(Banner_Layout_Bottom);
    }


    /** 设置用户交互的Callback **/
    public void addBannerCallbackAtADPlaceId(String AdPlaceID, BannerAdListener listener){
        // Replaces any earlier listener. Passing a null listener only clears the entry.
        // Keeps one listener per placement. A null listener only removes the existing one.
        mCallbacks.remove(AdPlaceID);
        if(listener != null){
            mCallbacks.put(AdPlaceID,listener);
        }
    }

    public void removeBannerCallbackAtADPlaceId(String AdPlaceID){
        mCallbacks.remove(AdPlaceID);
    }



    /**
     * @deprecated
     * 新的替代接口：  setTopBannerTopPadding(int)
     * */
    @Deprecated
    public void setTopBannerForHuaWeiP20(int statusBarPaddingPx){
        // Kept only as an alias that forwards the padding unchanged to setTopBannerTopPadding.
        setTopBannerTopPadding(statusBarPaddingPx);
    }




    private MsPolyProxyCallback polyProxyCallback = new MsPolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String callbackFunc, String message, String cpadsid) {
            try {
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.i("invokeBannerCallback function :" +callbackFunc);
                    LogHelper.i("invokeBannerCallback  cpadsid :" +cpadsid);
                }
                // Events without a name or a placement id, or for a placement with no listener,
                // are ignored.
                if(TextUtils.isEmpty(callbackFunc)|| TextUtils.isEmpty(cpadsid)
                        || !mCallbacks.containsKey(cpadsid) ){
                    return;
                }
                final BannerAdListener mCallback = mCallbacks.get(cpadsid);
                // Checked again because the listener can be removed between containsKey and get.
                if(mCallback == null){
                    return;
                }
                // Only banner_didshow and banner_didclick reach the listener; any other event name
                // is dropped, and listener exceptions are caught below.
                if("banner_didshow".equals(callbackFunc)){
                    mCallback.onDisplayed();
                }else if("banner_didclick".equals(callbackFunc)){
                        mCallback.onClicked();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
