/*
 * Drives the plug-in through MsPolyProxy as a game's scripts would: init with focus, then
 * interstitial, rewarded video and bottom banner in turn. After each call, simulated time is
 * advanced so queued loads and callbacks run. The new entries logged under the UnityPlayer tag are
 * then printed; these are the messages sent to Unity. Full-screen ads are closed by dismissing the
 * newest dialog.
 */
package com.obvirio.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.obvirio.sdk.TestEnv;
import com.obvirio.sdk.unity.MsPolyProxy;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start: plays Unity's part for the plug-in, as a game would, and prints each message Unity
 * receives. Run it with: mvn -B -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /** Unity's player activity: it holds the player in a field. */
    public static class GameActivity extends Activity {
        UnityPlayer mUnityPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Setting currentActivity lets initSDK find this game; UnityAdsTest shows init failing
            // when it is null.
            mUnityPlayer = new UnityPlayer(this);
            UnityPlayer.currentActivity = this;
        }
    }

    /**
     * Index of the next log entry to print; print moves it forward, so each message is printed
     * once.
     */
    private int printed;

    @Test
    public void playUnitysPart() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game's manifest holds its MAX key as meta-data.
        Bundle metaData = new Bundle();
        // Placed before initSDK; without this key start-up fails, as AmSDKTest shows.
        metaData.putString("applovin.sdk.key", "example-sdk-key");
        game.getApplicationInfo().metaData = metaData;

        step("initSDK", MsPolyProxy.initSDK("AdsManager", "OnSdkMessage"));
        // Messages for shows, clicks and closes are held while the game lacks focus, so focus is
        // given at once.
        MsPolyProxy.onApplicationFocus(true);
        TestEnv.advance(1000);
        print();

        step("initInter", "");
        MsPolyProxy.initInter("inter-main");
        TestEnv.advance(1000);
        print();
        step("showInterstitial", "ready: " + MsPolyProxy.isInterstitialReady("inter-main"));
        MsPolyProxy.showInterstitial("inter-main");
        TestEnv.advance(200);
        closeAd();

        step("initReward", "");
        MsPolyProxy.initReward("reward-main");
        TestEnv.advance(1000);
        print();
        step("showRewardVideo", "ready: " + MsPolyProxy.isRewardReady("reward-main"));
        MsPolyProxy.showRewardVideo("reward-main");
        TestEnv.advance(200);
        closeAd();

        step("showBottomBanner", "");
        MsPolyProxy.showBottomBanner("banner-main");
        TestEnv.advance(1000);
        print();
    }

    /** The player looks at the full-screen ad, then closes it. */
    private void closeAd() {
        print();
        // Relies on the ad just shown being the newest dialog Robolectric recorded.
        Dialog ad = ShadowDialog.getLatestDialog();
        System.out.println("-- the player closes the ad");
        ad.dismiss();
        TestEnv.advance(1000);
        print();
    }

    private void step(String call, String result) {
        System.out.println("-- " + call + (result.isEmpty() ? "" : ": " + result));
    }

    /** Prints the messages Unity received since the last call. */
    private void print() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
        // Log entries accumulate across calls, so the loop resumes at printed instead of 0.
        for (; printed < messages.size(); printed++) {
            System.out.println("   Unity <- " + messages.get(printed).msg);
        }
    }
}
