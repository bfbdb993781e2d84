/*
 * Adds a load-success callback and a message-carrying load-failure callback to
 * AmRewardVideoLoadCallback.
 */
package com.obvirio.sdk.wrapper.video;

public interface MsRewardVideoLoadCallback extends AmRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed(String msg);
}
