/*
 * Reports SDK initialisation: either success, or failure with a message.
 */
package com.obvirio.sdk.listener;

public interface AmSdkInitializationListener {
    void onInitializationSuccess();
    void onInitializationFail(String codeMsg);
}
