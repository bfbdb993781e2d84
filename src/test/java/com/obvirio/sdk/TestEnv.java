package com.obvirio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvirio.sdk.adater.networkInit.MaxInitManager;
import com.obvirio.sdk.adater.networkInit.MsAdInitManager;
import com.obvirio.sdk.listener.AmSdkInitializationListener;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test helpers: an app or game activity, the SDK's start-up state put back between tests, and the
 * main and work threads run until nothing more is due.
 */
public class TestEnv {

    /** A started activity whose app holds (or not) the MAX key in its manifest meta-data. */
    public static Activity activity(boolean withSdkKey) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        if (withSdkKey) {
            metaData.putString("applovin.sdk.key", "test-sdk-key");
        }
        activity.getApplicationInfo().metaData = metaData;
        return activity;
    }

    /** An app activity on which AmSDK.initAd has succeeded, as in a freshly started app. */
    public static Activity startedSdk() throws Exception {
        resetInit();
        Activity activity = activity(true);
        AmSDK.initAd(activity, new AmSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
            }

            @Override
            public void onInitializationFail(String codeMsg) {
                throw new AssertionError(codeMsg);
            }
        });
        settle();
        return activity;
    }

    /** Taps the stand-in's "Ad" placeholder found under the given view. */
    public static boolean tapAd(View view) {
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapAd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the "Ad" placeholder in a window the SDK added on top of the activity. */
    public static boolean tapAdInWindows(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (tapAd(view)) {
                return true;
            }
        }
        return false;
    }

    /** Forgets an earlier AmSDK.initAd, as in a freshly started app. */
    public static void resetInit() throws Exception {
        AmSDK.sIsInitedSDK = false;
        AmSDK.sInited.set(false);
        for (String name : new String[]{"managerInited", "managerIniting"}) {
            Field field = MsAdInitManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(MaxInitManager.getInstance())).set(false);
        }
    }

    /** Runs every task that is due on the main and background threads, until none is left. */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        for (int i = 0; i < 100; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != main) {
                    shadowOf(looper).idle();
                }
            }
            if (shadowOf(main).isIdle()) {
                return;
            }
            shadowOf(main).idle();
        }
    }

    /** Lets the given time pass in small steps, running what falls due on the way. */
    public static void advance(long millis) {
        settle();
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }
}
