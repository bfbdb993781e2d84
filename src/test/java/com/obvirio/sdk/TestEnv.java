/*
 * Test helpers shared by the SDK and Unity tests. They build activities with or without the key,
 * start the SDK or the plug-in, tap and close ads, read messages Unity received, switch
 * connectivity, and drive Robolectric's loopers. resetInit must run before each start-up, because
 * AmSDK, the init manager and several ad classes keep static flags and singletons across tests in
 * one JVM. Timing is deterministic: settle drains due tasks on every looper, and advance moves the
 * main clock in 10 ms steps, settling after each.
 */
package com.obvirio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvirio.example.UnityGameExample;
import com.obvirio.sdk.adater.networkInit.MaxInitManager;
import com.obvirio.sdk.adater.networkInit.MsAdInitManager;
import com.obvirio.sdk.listener.AmSdkInitializationListener;
import com.obvirio.sdk.managerad.load.LoadManager;
import com.obvirio.sdk.unity.MsBaseProxy;
import com.obvirio.sdk.unity.MsPolyProxy;
import com.obvirio.sdk.unity.ad.AmGameEasyBanner;
import com.obvirio.sdk.unity.ad.MsSDKUnityInterstitialImpl;
import com.obvirio.sdk.unity.ad.MsSDKUnityVideoImpl;
import com.obvirio.sdk.unity.billing.GoogleBilling;
import com.obvirio.sdk.unity.openAd.MaxOpenAdManager;
import com.obvirio.sdk.wrapper.banner.AmGameEasyBannerWrapper;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test helpers: an app or game activity, the SDK's start-up state put back between tests, and the
 * main and work threads run until nothing more is due.
 */
public class TestEnv {

    /** A started activity whose app holds (or not) the MAX key in its manifest meta-data. */
    public static Activity activity(boolean withSdkKey) {
        return activity(Activity.class, withSdkKey);
    }

    public static Activity activity(Class<? extends Activity> type, boolean withSdkKey) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Bundle metaData = new Bundle();
        if (withSdkKey) {
            metaData.putString("applovin.sdk.key", "test-sdk-key");
        }
        // The meta-data is replaced after setup, so without the flag the key is absent.
        activity.getApplicationInfo().metaData = metaData;
        return activity;
    }

    /** An app activity on which AmSDK.initAd has succeeded, as in a freshly started app. */
    public static Activity startedSdk() throws Exception {
        // Reset first, so start-up flags left by an earlier test do not carry over.
        resetInit();
        Activity activity = activity(true);
        AmSDK.initAd(activity, new AmSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
            }

            @Override
            public void onInitializationFail(String codeMsg) {
                // Throwing here turns a failed start into a failure of the calling test.
                throw new AssertionError(codeMsg);
            }
        });
        settle();
        return activity;
    }

    /** Taps the stand-in's "Ad" placeholder found under the given view. */
    public static boolean tapAd(View view) {
        // Depth-first search: the first TextView reading exactly "Ad" is clicked, and the search
        // stops there.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) {
            // performClick returns true only if a click listener was set, so a placeholder without
            // one reports false.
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

    /** Taps the full-screen ad on show, then closes it, as a user would. */
    public static void tapAndCloseAd() {
        // Assumes the ad is the newest dialog; the 100 ms between tap and dismiss lets the click's
        // tasks run first.
        Dialog ad = ShadowDialog.getLatestDialog();
        tapAd(ad.getWindow().getDecorView());
        advance(100);
        ad.dismiss();
        settle();
    }

    /** The views the SDK added as windows on top of the activity. */
    public static List<View> windows(Activity activity) {
        // Robolectric's shadow of the window manager lists every view added to it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** Taps the "Ad" placeholder in a window the SDK added on top of the activity. */
    public static boolean tapAdInWindows(Activity activity) {
        for (View view : windows(activity)) {
            if (tapAd(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A Unity game (the example's game activity) on which MsPolyProxy.initSDK has run, as in a
     * freshly started game that has focus.
     */
    public static Activity unityGame() throws Exception {
        resetInit();
        // Cleared so initSDK has to find the game activity anew, instead of reusing one from an
        // earlier test.
        MsBaseProxy.sActivity = null;
        Activity game = activity(UnityGameExample.GameActivity.class, true);
        MsPolyProxy.initSDK("GameObject", "OnSdkMessage");
        // Focus is given as a running game would, since show, click and close messages are held
        // while unfocused.
        MsPolyProxy.onApplicationFocus(true);
        settle();
        return game;
    }

    /** The function names of the messages Unity has received, in order. */
    public static List<String> unityMessages() throws Exception {
        List<String> functions = new ArrayList<>();
        for (JSONObject message : unityJson()) {
            // Each message's JSON names its target function under callbackMessageKeyFunctionName.
            functions.add(message.getString("callbackMessageKeyFunctionName"));
        }
        return functions;
    }

    /** The text of the last message Unity received for the given function. */
    public static String lastUnityMessage(String function) throws Exception {
        // Null when no message went to that function; later matches overwrite earlier ones.
        String text = null;
        for (JSONObject message : unityJson()) {
            if (function.equals(message.getString("callbackMessageKeyFunctionName"))) {
                text = message.getString("message");
            }
        }
        return text;
    }

    /** The JSON of each message that the UnityPlayer stand-in logged as "object.function(json)". */
    private static List<JSONObject> unityJson() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Takes the text between the first '(' and the last character, so a log of
            // obj.fn({...}) yields {...}. This assumes the JSON comes last and is followed by
            // exactly one ')'.
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1)));
        }
        return messages;
    }

    /** Takes the device off the network, or back on it, telling those who wait for it. */
    public static void setOnline(Activity activity, boolean online) {
        // Null active network info means offline; online uses a connected mobile network.
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null;
        // Set on both the activity's and the application's manager, so the same state is seen
        // whichever context asks.
        for (Context context : new Context[]{activity, activity.getApplicationContext()}) {
            ShadowConnectivityManager manager = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            manager.setActiveNetworkInfo(info);
            if (online) {
                // Copied before iterating, so a callback that registers or unregisters while
                // notified does not disturb the loop.
                for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(manager.getNetworkCallbacks())) {
                    callback.onAvailable(ShadowNetwork.newInstance(1));
                }
            }
        }
    }

    /** Forgets an earlier start-up and the SDK's singletons, as in a freshly started app. */
    public static void resetInit() throws Exception {
        // Both flags are cleared; AmSDKTest's first check, that the SDK is not inited, relies on
        // this.
        AmSDK.sIsInitedSDK = false;
        AmSDK.sInited.set(false);
        // These are private AtomicBooleans declared on MsAdInitManager and held by the
        // MaxInitManager singleton, so they are reached by reflection.
        for (String name : new String[]{"managerInited", "managerIniting"}) {
            Field field = MsAdInitManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(MaxInitManager.getInstance())).set(false);
        }
        for (Class<?> type : new Class<?>[]{AmGameEasyBanner.class, AmGameEasyBannerWrapper.class, LoadManager.class,
                MsSDKUnityInterstitialImpl.class, MsSDKUnityVideoImpl.class, MaxOpenAdManager.class, GoogleBilling.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only a static field of the class's own type is taken as its singleton; nulling
                // it drops the instance kept from an earlier test.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs every task that is due on the main and background threads, until none is left. */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        // Capped at 100 rounds, so tasks that keep posting new immediate work cannot hang a test.
        for (int i = 0; i < 100; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Background loopers are idled first, so anything they post to main is drained in
                // the same round.
                if (looper != main) {
                    shadowOf(looper).idle();
                }
            }
            // Returns once main has nothing due; otherwise it runs main and repeats, since main
            // tasks can post background work.
            if (shadowOf(main).isIdle()) {
                return;
            }
            shadowOf(main).idle();
        }
    }

    /** Lets the given time pass in small steps, running what falls due on the way. */
    public static void advance(long millis) {
        settle();
        // Ten ms steps keep delayed tasks from firing far past their time: advance(1000) makes 100
        // steps, each followed by settle.
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }
}
