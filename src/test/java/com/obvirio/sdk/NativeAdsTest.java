/*
 * Drives the native ads API as an app would, on an activity where AmSDK has started: interstitial,
 * rewarded video and banner. All listeners append short strings to one list, so each test checks
 * the order of callbacks in a single comparison. Simulated time is advanced through TestEnv, and
 * connectivity is switched off to force failed loads, retries and refused shows.
 */
package com.obvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialAdListener;
import com.obvirio.sdk.wrapper.Interstial.MsInterstitialLoadCallback;
import com.obvirio.sdk.wrapper.banner.BannerAdListener;
import com.obvirio.sdk.wrapper.video.MsRewardVideoAdListener;
import com.obvirio.sdk.wrapper.video.MsRewardVideoLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The native API as an app uses it: interstitial, rewarded video and banner view. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    /**
     * A single list for every listener, so order across load and show callbacks is checked
     * together.
     */
    private final List<String> heard = new ArrayList<>();

    private final MsInterstitialLoadCallback interLoad = new MsInterstitialLoadCallback() {
        @Override
        public void onLoadSuccessed(String adUnitIds) {
            heard.add("loaded");
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            heard.add("failed: " + errorMsg);
        }
    };

    private final MsInterstitialAdListener interListener = new MsInterstitialAdListener() {
        @Override
        public void onDisplayed() {
            heard.add("displayed");
        }

        @Override
        public void onClicked() {
            heard.add("clicked");
        }

        @Override
        public void onClosed() {
            heard.add("closed");
        }

        @Override
        public void onShowFailed(String message) {
            heard.add("show failed: " + message);
        }
    };

    private final MsRewardVideoLoadCallback rewardLoad = new MsRewardVideoLoadCallback() {
        @Override
        public void onLoadSuccessed() {
            heard.add("loaded");
        }

        @Override
        public void onLoadFailed(String msg) {
            heard.add("failed: " + msg);
        }
    };

    private final MsRewardVideoAdListener rewardListener = new MsRewardVideoAdListener() {
        @Override
        public void onVideoAdReward() {
            heard.add("reward");
        }

        @Override
        public void onVideoAdDontReward(String msg) {
            heard.add("no reward: " + msg);
        }

        @Override
        public void onVideoAdShowFailed(String errorInfo) {
            heard.add("show failed: " + errorInfo);
        }

        @Override
        public void onVideoAdDisplayed() {
            heard.add("displayed");
        }

        @Override
        public void onVideoAdClicked() {
            heard.add("clicked");
        }

        @Override
        public void onVideoAdClosed() {
            heard.add("closed");
        }
    };

    @Test
    public void interstitialLoadsShowsAndLoadsTheNextAfterClose() throws Exception {
        AmInterstitialAd ad = new AmInterstitialAd(TestEnv.startedSdk(), "native-inter", interLoad);
        TestEnv.advance(1000);
        assertTrue(ad.isReady());
        ad.setInterstitialAdListener(interListener);
        // Read before show, because this field is replaced once the closed ad's successor loads.
        AmBaseAdapter shown = ad.mShowingAdapter;
        ad.show();
        TestEnv.settle();
        // Taps the ad, which yields clicked, then dismisses it, which yields closed; the final
        // loaded comes from the reload that follows the close.
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        // Five entries show that a listener set after the load still hears display, click and
        // close.
        assertEquals("[loaded, displayed, clicked, closed, loaded]", heard.toString());
        // The shown ad is destroyed and the next one loads into a fresh adapter.
        assertNotSame(shown, ad.mShowingAdapter);
        assertTrue(ad.isReady());
    }

    @Test
    public void rewardedVideoRewardsAndLoadsTheNextAfterClose() throws Exception {
        AmRewardVideoAd ad = new AmRewardVideoAd(TestEnv.startedSdk(), "native-reward", rewardLoad);
        ad.setVideoAdListener(rewardListener);
        // A null listener is refused; the one set before stays.
        ad.setVideoAdListener(null);
        TestEnv.advance(1000);
        assertTrue(ad.isReady());
        ad.show();
        TestEnv.settle();
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        // The reward arrives between clicked and closed, and exactly one loaded follows the close.
        assertEquals("[loaded, displayed, clicked, reward, closed, loaded]", heard.toString());
        assertTrue(ad.isReady());
    }

    @Test
    public void bannerRetriesUntilItLoadsThenShowsAndTakesClicks() throws Exception {
        Activity activity = TestEnv.startedSdk();
        // Going offline before construction makes the first load fail.
        TestEnv.setOnline(activity, false);
        AmBannerAd banner = new AmBannerAd(activity, "native-banner");
        View view = banner.getBannerView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        banner.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onDisplayed() {
                heard.add("displayed");
            }

            @Override
            public void onClicked() {
                heard.add("clicked");
            }
        });
        // While loads keep failing, the view stays GONE.
        TestEnv.advance(2000);
        assertEquals(View.GONE, view.getVisibility());

        TestEnv.setOnline(activity, true);
        // Four seconds online is enough for a retry to load and make the view visible.
        TestEnv.advance(4000);
        assertEquals(View.VISIBLE, view.getVisibility());
        // True only if an "Ad" placeholder was found and its click listener ran.
        assertTrue(TestEnv.tapAd(view));
        TestEnv.settle();
        assertEquals("[displayed, clicked]", heard.toString());

        banner.destroy();
        TestEnv.settle();
        // destroy empties the banner view of its children.
        assertEquals(0, ((ViewGroup) view).getChildCount());
    }

    @Test
    public void aBannerDestroyedWhileItsLoadsFailStopsTrying() throws Exception {
        Activity activity = TestEnv.startedSdk();
        TestEnv.setOnline(activity, false);
        AmBannerAd banner = new AmBannerAd(activity, "native-banner-destroyed");
        TestEnv.advance(1000);
        // Destroyed after about one failed try; the next second gives any pending retry the chance
        // to run.
        banner.destroy();
        TestEnv.advance(1000);
        // No further load is under way or waiting.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aFailedLoadIsTriedTenTimesBeforeItIsReportedEachTime() throws Exception {
        Activity activity = TestEnv.startedSdk();
        TestEnv.setOnline(activity, false);
        // Two rounds show that the count of tries starts over for each new ad.
        for (int round = 1; round <= 2; round++) {
            new AmInterstitialAd(activity, "native-inter-offline-" + round, interLoad);
            new AmRewardVideoAd(activity, "native-reward-offline-" + round, rewardLoad);
            // Each try fails after the stand-in's 500 ms; the tenth failure is the first reported,
            // for the next ad too.
            TestEnv.advance(4700);
            // Ten tries of 500 ms end at 5000 ms, so after 4700 ms only earlier rounds' reports
            // exist: 0 in round 1, 2 in round 2.
            assertEquals(2 * round - 2, heard.size());
            TestEnv.advance(500);
            // Each round adds one failure for the interstitial and one for the rewarded video.
            assertEquals(2 * round, heard.size());
        }
        // Index 3 falls in round 2, so later reports carry the same code and text as the first.
        assertEquals("failed: -1009No network connection", heard.get(3));
    }

    @Test
    public void aShowIsRefusedWhenOfflineOrNotReady() throws Exception {
        Activity activity = TestEnv.startedSdk();
        AmInterstitialAd inter = new AmInterstitialAd(activity, "native-inter-ready", interLoad);
        AmRewardVideoAd reward = new AmRewardVideoAd(activity, "native-reward-early", rewardLoad);
        reward.setVideoAdListener(rewardListener);
        TestEnv.settle();
        // Called before the load can finish, so the show fails with a code instead of displaying.
        reward.show();
        TestEnv.settle();
        assertEquals("[show failed: show failed with code: -24]", heard.toString());

        TestEnv.advance(1000);
        assertTrue(inter.isReady());
        // isReady also checks connectivity: an interstitial that loaded is reported not ready once
        // offline.
        TestEnv.setOnline(activity, false);
        assertFalse(inter.isReady());
        assertFalse(reward.isReady());
    }
}
