/*
 * Tests the Unity plug-in's interstitial, rewarded and app-open ads through MsPolyProxy, as a
 * game's scripts would call it. Most tests start the game with TestEnv.unityGame, advance
 * simulated time, and compare the function names of messages logged for Unity. since() drops
 * messages that existed before an action, so only that action's effects are compared. Other tests
 * cover a missing game activity, an interstitial asked for before init, messages held until focus
 * returns, and load retries whose delay doubles.
 */
package com.obvirio.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvirio.example.UnityGameExample;
import com.obvirio.sdk.TestEnv;
import com.obvirio.sdk.unity.ad.MsSDKUnityVideoImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Unity plug-in's full-screen ads, as a game's C# calls MsPolyProxy. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {

    private static List<String> since(List<String> before) throws Exception {
        List<String> messages = TestEnv.unityMessages();
        // Assumes messages only accumulate, so earlier entries keep their positions.
        return messages.subList(before.size(), messages.size());
    }

    @Test
    public void initSdkFindsTheGameAndReportsSuccess() throws Exception {
        TestEnv.unityGame();
        assertEquals("[MS_Init_Complete]", TestEnv.unityMessages().toString());
        assertEquals("success", TestEnv.lastUnityMessage("MS_Init_Complete"));
        assertTrue(MsPolyProxy.isUnityGame());
        // The language follows the test device's locale, which Robolectric sets to English by
        // default.
        assertEquals("en", MsPolyProxy.GetLanguage());
        MsPolyProxy.showTestSuite();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initSdkFailsWithoutAGameActivity() throws Exception {
        TestEnv.resetInit();
        MsBaseProxy.sActivity = null;
        UnityPlayer.currentActivity = null;
        // With both the proxy's activity and UnityPlayer.currentActivity null, initSDK finds no
        // game and returns its failure text.
        assertEquals("---- unity init MsSDK Fail-----", MsPolyProxy.initSDK("GameObject", "OnSdkMessage"));
        assertFalse(MsPolyProxy.isUnityGame());
    }

    @Test
    public void interstitialLoadsShowsAndReloadsAfterClose() throws Exception {
        TestEnv.unityGame();
        MsPolyProxy.initInter("u-inter");
        TestEnv.advance(1000);
        assertTrue(MsPolyProxy.isInterstitialReady("u-inter"));
        List<String> before = TestEnv.unityMessages();
        MsPolyProxy.showInterstitial("u-inter");
        TestEnv.advance(200);
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        // The reload's interstitial_load is sent before MS_InterstitialAd_DidClose, and its
        // success comes last.
        assertEquals(Arrays.asList("interstitial_willshow", "revenue_paid", "MS_InterstitialAd_DidOpen",
                "MS_InterstitialAd_DidClick", "interstitial_load", "MS_InterstitialAd_DidClose",
                "interstitial_didloadsuccess"), since(before));
        assertTrue(MsPolyProxy.isInterstitialReady("u-inter"));
    }

    @Test
    public void anInterstitialAskedForBeforeInitSdkLoadsWhenAskedAgain() throws Exception {
        TestEnv.resetInit();
        // Asked for with no started SDK and no game activity; only the second request, after
        // initSDK, loads.
        MsPolyProxy.initInter("u-inter-early");
        MsBaseProxy.sActivity = null;
        TestEnv.activity(UnityGameExample.GameActivity.class, true);
        MsPolyProxy.initSDK("GameObject", "OnSdkMessage");
        MsPolyProxy.initInter("u-inter-early");
        TestEnv.advance(1000);
        assertTrue(MsPolyProxy.isInterstitialReady("u-inter-early"));
    }

    @Test
    public void rewardedVideoRewardsAndReloadsAfterClose() throws Exception {
        TestEnv.unityGame();
        MsPolyProxy.initReward("u-reward");
        TestEnv.advance(1000);
        assertTrue(MsPolyProxy.isRewardReady("u-reward"));
        List<String> before = TestEnv.unityMessages();
        MsPolyProxy.showRewardVideo("u-reward");
        TestEnv.advance(200);
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        // Sent directly, to check that an arbitrary function name reaches Unity and lands last in
        // the list.
        MsSDKUnityVideoImpl.getInstance().doctorSayToPlugin("doctor_says", "hello");
        assertEquals(Arrays.asList("MS_RewardAd_WillOpen", "revenue_paid", "MS_RewardAd_DidOpen",
                "MS_RewardAd_DidClick", "rewarded_load", "MS_RewardAd_DidReward", "MS_RewardAd_DidClose",
                "reward_didloadsuccess", "doctor_says"), since(before));
        assertTrue(MsPolyProxy.isRewardReady("u-reward"));
    }

    @Test
    public void appOpenAdLoadsShowsAndReloadsAfterClose() throws Exception {
        TestEnv.unityGame();
        MsPolyProxy.initOpenAd("u-open");
        TestEnv.advance(1000);
        MsPolyProxy.showOpenAd();
        TestEnv.settle();
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        // Compared against all messages, so init's message comes first; the final
        // openAd_loadSuccess is the reload after close.
        assertEquals(Arrays.asList("MS_Init_Complete", "openAd_loadSuccess", "openAd_showSuccess", "openAd_click",
                "openAd_close", "openAd_loadSuccess"), TestEnv.unityMessages());
    }

    @Test
    public void showCloseAndClickMessagesWaitForTheGameToHaveFocus() throws Exception {
        TestEnv.unityGame();
        MsPolyProxy.initInter("u-inter-focus");
        TestEnv.advance(1000);
        // Focus is lost before the show, so its messages are held back.
        MsPolyProxy.onApplicationFocus(false);
        List<String> before = TestEnv.unityMessages();
        MsPolyProxy.showInterstitial("u-inter-focus");
        TestEnv.advance(200);
        TestEnv.tapAndCloseAd();
        TestEnv.advance(1000);
        assertFalse(since(before).contains("MS_InterstitialAd_DidOpen"));

        List<String> unfocused = TestEnv.unityMessages();
        MsPolyProxy.onApplicationFocus(true);
        // Within 500 ms of regaining focus, the held messages arrive in their original order.
        TestEnv.advance(500);
        assertEquals(Arrays.asList("MS_InterstitialAd_DidOpen", "MS_InterstitialAd_DidClick",
                "MS_InterstitialAd_DidClose"), since(unfocused));
    }

    @Test
    public void failedLoadsAreRetriedWithAGrowingDelay() throws Exception {
        Activity game = TestEnv.unityGame();
        TestEnv.setOnline(game, false);
        MsPolyProxy.initInter("u-inter-retry");
        MsPolyProxy.initReward("u-reward-retry");
        // Each try fails after 500 ms; the next waits 8 s, then 16 s.
        TestEnv.advance(1000);
        assertFailures(1);
        // Worked timeline: failure 1 at 0.5 s; the retry at 8.5 s fails at 9 s, counted by 9.5 s.
        // The next retry starts at 25 s and fails at 25.5 s, so the count is still 2 at 24.5 s and
        // 3 at 26.5 s.
        TestEnv.advance(8500);
        assertFailures(2);
        TestEnv.advance(15000);
        assertFailures(2);
        TestEnv.advance(2000);
        assertFailures(3);
    }

    private static void assertFailures(int count) throws Exception {
        List<String> messages = TestEnv.unityMessages();
        // Each kind is counted separately, so both ad types must follow the same retry schedule.
        assertEquals(count, Collections.frequency(messages, "interstitial_didloadfail"));
        assertEquals(count, Collections.frequency(messages, "reward_didloadfail"));
    }
}
