/*
 * Receives the host activity's lifecycle transitions, plus back presses, as eight callbacks. Each
 * one is given the affected Activity, which is annotated non-null.
 */
package com.obvirio.sdk.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface AmSDKLifecycleListener {
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);
}
