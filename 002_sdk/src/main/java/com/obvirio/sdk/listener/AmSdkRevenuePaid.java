/*
 * Callback contract that receives one ad revenue event as a single String.
 */
package com.obvirio.sdk.listener;

public interface AmSdkRevenuePaid {
    void onAdRevenuePaid(String adInfo);
}
