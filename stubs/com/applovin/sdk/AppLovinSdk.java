/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): the shared SDK object. */
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private volatile boolean initialized;
    private Context context;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        // Keep the latest Activity seen; any other context only fills an empty slot.
        if (context instanceof Activity || instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        // Marks the SDK initialized at once with no network setup, unlike the real SDK, which
        // finishes initializing asynchronously before the listener runs.
        sdk.initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(sdk.configuration);
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getMediationProvider() {
        return "max";
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        if (!(context instanceof Activity)) {
            Log.w("AppLovinSdk", "The mediation debugger needs an Activity; none was given to the SDK");
            return;
        }
        // Shows a plain dialog of three values instead of the real SDK's mediation debugger
        // screen.
        new AlertDialog.Builder(context)
                .setTitle("Mediation debugger (AppLovin stand-in)")
                .setMessage("SDK initialized: " + initialized
                        + "\nMediation provider: " + getMediationProvider()
                        + "\nCountry: " + configuration.getCountryCode())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
