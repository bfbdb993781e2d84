package com.obvirio.sdk.tool;

import com.obvirio.sdk.listener.AmSdkInitializationListener;

/**
 * Process-wide settings. The log flag lives in the lazily created singleton; everything else is
 * static.
 */
public class GlobalSettings {
    public static final String TAG = "AdraicSDK1.0.0.1===";
    public static String UNITY_Banner_CLICK_LOG = "Banner Ad onBannerClick(), at:";
    public static String UNITY_Banner_SHOW_LOG = "Banner Ad onBannerDisplayed(), at:";
    public static String UNITY_Banner_TOPSHOW_LOG = "TopBanner is invisible";
    public static String UNITY_Banner_BOTTOMSHOW_LOG = "BottomBanner is invisible";
    public static String Function_Banner_DidShow = "banner_didshow";
    public static String Function_Banner_DidClick = "banner_didclick";
    public static String Function_Banner_BOTTOMVIEW__WILL_HIDE = "banner_bottomview_will_hide";
    public static String Function_Banner_TOPVIEW_WILL_HIDE = "banner_topview_will_hide";
    public static String Function_Banner_TOPVIEW_HIDDEN = "banner_topview_hidden";
    public static String Function_Banner_BOTTOMVIEW_HIDDEN = "banner_bottomview_hidden";
    public static String VERSION_NAME="1.0.0.1";
    private GlobalSettings() {
    }

    /**
     * Off by default, so AdEventHelper and the destroy log in AmBaseWrapper stay silent until it
     * is enabled.
     */
    private boolean ADS_RELEASE_LOG = false;

    /**
     * The holder class delays creation until the first getInstance call, and class initialization
     * runs it once.
     */
    private static class SingletonHolder {
        private static final GlobalSettings INSTANCE = new GlobalSettings();
    }

    public static final GlobalSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean getADS_RELEASE_LOG() {
        return ADS_RELEASE_LOG;
    }

    public void setADS_RELEASE_LOG(boolean ADS_RELEASE_LOG) {
        this.ADS_RELEASE_LOG = ADS_RELEASE_LOG;
    }


    /**
     * Stays null until set. A later set replaces the earlier listener.
     */
    private static AmSdkInitializationListener sAmSdkInitializationListener;

    public static AmSdkInitializationListener getsAmSdkInitializationListener() {
        return sAmSdkInitializationListener;
    }

    public static void setsAmSdkInitializationListener(AmSdkInitializationListener amSdkInitializationListener) {
        sAmSdkInitializationListener = amSdkInitializationListener;
    }

    public static String getAdsTag(){
        return "ObvirioSDK_"+VERSION_NAME;
    }
}
