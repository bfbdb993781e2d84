/*
 * Implements every lifecycle callback with an empty body, so passing any activity step to this
 * listener has no effect and changes no state.
 */
package com.obvirio.sdk.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * The lifecycle listener AmSDK registers for MAX. MAX follows the activity lifecycle on its own,
 * so no step needs to be passed on to it.
 */
public class MaxLifeCycleListener implements AmSDKLifecycleListener {
    /**
     * Each override ignores its activity, so calls may come in any order or be repeated without
     * harm.
     */
    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onStart(@NonNull Activity activity) {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    @Override
    public void onStop(@NonNull Activity activity) {
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
    }
}
