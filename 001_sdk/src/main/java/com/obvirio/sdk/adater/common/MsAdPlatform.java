/*
 * Lists the supported ad platforms, each with a lowercase name string that factories compare
 * against incoming names.
 */
package com.obvirio.sdk.adater.common;

public enum MsAdPlatform {
    MOPUB("mopub"),
    ADMOB("admob"),
    IRONSRC("ironsrc"),
    MAX("max");

    private String mPlatformName;
    MsAdPlatform(String plaform){
        this.mPlatformName = plaform;
    };
    public String getPlatformName() {
        return mPlatformName;
    }
}
