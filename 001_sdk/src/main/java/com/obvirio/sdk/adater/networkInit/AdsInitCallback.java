/*
 * Callback for the result of an ad network init, keyed by platform name.
 */
package com.obvirio.sdk.adater.networkInit;

public interface AdsInitCallback {
    public void onInitSuccess(String str);
    public void onInitFail(String str, String msg);
}
