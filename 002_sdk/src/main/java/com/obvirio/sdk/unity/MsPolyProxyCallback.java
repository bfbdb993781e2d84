/*
 * One-method callback the SDK uses to route named events onward.
 */
package com.obvirio.sdk.unity;

public interface MsPolyProxyCallback {
    void invokeUnitySendMessage(String callbackFunc, String message, String cpadsid);
}
