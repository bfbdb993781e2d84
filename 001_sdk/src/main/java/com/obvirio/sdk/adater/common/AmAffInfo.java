/*
 * Holds an ad type plus two string fields; the constructor sets only the type.
 */
package com.obvirio.sdk.adater.common;

public class AmAffInfo {
    public AmAdType mAmAdType;
    public String mAffKey;
    public String mCpApId;
    public AmAffInfo(AmAdType adType) {
        this.mAmAdType = adType;
    }
}
