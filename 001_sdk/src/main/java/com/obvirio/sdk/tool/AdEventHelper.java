/*
 * Writes ad-lifecycle events as info lines through LogHelper: load start, failure and success for
 * reward or interstitial ads, plus banner and RD events on the plugin side. Each method first
 * checks the ADS_RELEASE_LOG setting from GlobalSettings and only then builds the message.
 * LogHelper.i has its own debug-flag check, so a line appears only when both are on.
 */
package com.obvirio.sdk.tool;

import com.obvirio.sdk.util.LogHelper;

public class AdEventHelper {

    /**
     * Joins args with no separator after a label picked by isRewardVideo, e.g. (true, "id1", "ok")
     * gives "Native_AdStartLoad  reward id1ok".
     */
    public static void logAdStartLoad(boolean isRewardVideo, String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            StringBuffer sb = new StringBuffer();
            // A null element is appended as the text "null", while a null args array throws
            // NullPointerException here, but only when the setting is on.
            for (String arg : args) {
                sb.append(arg);
            }
            LogHelper.i("Native_AdStartLoad " + (isRewardVideo ? " reward " : " inter ad") + sb.toString());
        }
    }

    public static void logAdLoadFail(boolean isRewardVideo, String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            StringBuffer sb = new StringBuffer();
            for (String arg : args) {
                sb.append(arg);
            }
            // This interstitial label ends with a space, so the args follow as a separate word,
            // unlike the label in logAdStartLoad.
            LogHelper.i("Native_AdLoadFail " + (isRewardVideo ? " reward " : " inter ads ") + sb.toString());
        }
    }

    public static void logAdLoadOk(boolean isRewardVideo, String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            StringBuffer sb = new StringBuffer();
            for (String arg : args) {
                sb.append(arg);
            }
            LogHelper.i("Native_AdLoadOk " + (isRewardVideo ? " reward " : " inter ads ") + sb.toString());
        }
    }

    /**
     * Plugin events pass args through printArray, so they come out comma-separated.
     */
    public static void logPluginBannerRemoved(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_BannerRemoved " + printArray(args));
        }
    }

    public static void logPluginBannerShow(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_BannerShow " + printArray(args));
        }
    }


    public static void logPluginRDShow(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plug_inRDShow " + printArray(args));
        }
    }


    public static void logPluginRDShowDid(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_RDShowDid " + printArray(args));
        }
    }

    public static void logPluginRDRewardGiven(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_RDRewardGiven " + printArray(args));
        }
    }

    public static void logPluginRDRewardCancel(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_RDRewardCancel " + printArray(args));
        }
    }

    public static void logPluginRDClick(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_RDClick " + printArray(args));
        }
    }


    public static void logPluginRDClose(String... args) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("Plugin_RDClose " + printArray(args));
        }
    }


    /**
     * Appends a comma after every element, the last one included: ("a", "b") gives "a,b,", and no
     * args give an empty string, leaving the tag followed by one space.
     */
    private static String printArray(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String str : args) {
            sb.append(str).append(",");
        }
        return sb.toString();
    }

}
