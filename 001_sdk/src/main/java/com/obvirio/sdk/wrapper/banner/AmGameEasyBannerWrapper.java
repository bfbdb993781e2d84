/*
 * Keeps one shared AmGameEasyBanner subclass instance, created on first use with double-checked
 * locking; the volatile field lets other threads see it only once it is fully built.
 */
package com.obvirio.sdk.wrapper.banner;

import com.obvirio.sdk.unity.ad.AmGameEasyBanner;

public class AmGameEasyBannerWrapper extends AmGameEasyBanner {
    private static volatile AmGameEasyBannerWrapper instance;

    public static AmGameEasyBannerWrapper getInstance(){
        if (instance == null) {
            synchronized(AmGameEasyBannerWrapper.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new AmGameEasyBannerWrapper();
                }
            }
        }
        return instance;
    }
}
