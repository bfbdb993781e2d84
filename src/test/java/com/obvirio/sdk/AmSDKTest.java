/*
 * Checks AmSDK start-up in four cases: success with the MAX key in the manifest meta-data, the
 * same through the application context, failure naming the missing key, and rejection of a null
 * context. Each test records callbacks as strings and compares the joined list in one assertion.
 * resetInit runs before every test, so start-up flags and singletons from an earlier test cannot
 * leak in. One test calls MaxInitManager directly to show that a failed network init can be
 * retried, and that later callers still hear about it.
 */
package com.obvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvirio.sdk.adater.networkInit.AdsInitCallback;
import com.obvirio.sdk.adater.networkInit.MaxInitManager;
import com.obvirio.sdk.listener.AmSdkInitializationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmSDKTest {

    /**
     * JUnit makes a new instance per test method, so this list starts empty in each test.
     */
    private final List<String> results = new ArrayList<>();

    private final AmSdkInitializationListener listener = new AmSdkInitializationListener() {
        @Override
        public void onInitializationSuccess() {
            results.add("success");
        }

        @Override
        public void onInitializationFail(String codeMsg) {
            results.add("fail: " + codeMsg);
        }
    };

    @Before
    public void freshStart() throws Exception {
        TestEnv.resetInit();
    }

    @Test
    public void initReportsSuccessWhenTheAppHoldsTheKey() {
        assertFalse(AmSDK.isSdkInited());
        Activity activity = TestEnv.activity(true);
        AmSDK.initAd(activity, listener);
        // settle runs every due task on all loopers, so the listener has been called before the
        // check.
        TestEnv.settle();
        assertEquals("[success]", results.toString());
        assertTrue(AmSDK.isSdkInited());
        assertSame(activity, AmSDK.getContext());
        // openDebug is expected to show a dialog, found through the latest one Robolectric
        // recorded.
        AmSDK.openDebug(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initTakesAnApplicationContext() {
        AmSDK.initAd(TestEnv.activity(true).getApplicationContext(), listener);
        TestEnv.settle();
        assertEquals("[success]", results.toString());
    }

    @Test
    public void initReportsTheMissingKey() {
        AmSDK.initAd(TestEnv.activity(false), listener);
        TestEnv.settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("fail: ") && results.get(0).contains("applovin.sdk.key"));
        assertFalse(AmSDK.isSdkInited());
    }

    @Test
    public void aFailedNetworkInitCanBeTriedAgainAndALaterCallerHearsItsSuccess() {
        AdsInitCallback callback = new AdsInitCallback() {
            @Override
            public void onInitSuccess(String name) {
                results.add("success");
            }

            @Override
            public void onInitFail(String name, String reason) {
                results.add("fail");
            }
        };
        MaxInitManager manager = MaxInitManager.getInstance();
        // The first call lacks the key and fails, the second has it and succeeds, and the third,
        // made after success, is answered with no settle at all.
        manager.initAds(TestEnv.activity(false), callback);
        TestEnv.settle();
        manager.initAds(TestEnv.activity(true), callback);
        TestEnv.settle();
        manager.initAds(TestEnv.activity(true), callback);
        // Exactly three entries means each call reported once and the failure was not repeated to
        // later callers.
        assertEquals("[fail, success, success]", results.toString());
    }

    /**
     * Passes only if initAd throws IllegalArgumentException for a null context.
     */
    @Test(expected = IllegalArgumentException.class)
    public void initRefusesANullContext() {
        AmSDK.initAd(null, listener);
    }
}
