/*
 * Drives the Unity banner entry points of MsPolyProxy in a game activity made by TestEnv. It moves
 * the test clock with TestEnv.advance or TestEnv.settle so posted work can run, then checks the
 * banner frame's visibility, taps on the ad and the messages sent back to Unity.
 */
package com.obvirio.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obvirio.sdk.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The Unity plug-in's banners, as a game's C# calls MsPolyProxy. */
@RunWith(RobolectricTestRunner.class)
public class UnityBannerTest {

    /** The window the SDK added last: the banner's frame. */
    private static View bannerWindow(Activity game) {
        List<View> windows = TestEnv.windows(game);
        // Nothing may add a window after the banner's; with no windows at all, get(-1) throws
        // IndexOutOfBoundsException.
        return windows.get(windows.size() - 1);
    }

    @Test
    public void bottomBannerLoadsShowsAndTakesClicks() throws Exception {
        Activity game = TestEnv.unityGame();
        MsPolyProxy.showBottomBanner("u-banner");
        TestEnv.advance(1000);
        assertEquals(View.VISIBLE, bannerWindow(game).getVisibility());
        assertTrue(TestEnv.tapAdInWindows(game));
        TestEnv.settle();
        // List equality fixes the exact order and allows no extra message: init completes before
        // the load succeeds, and revenue is reported before the show.
        assertEquals(Arrays.asList("MS_Init_Complete", "banner_loadSuccess", "revenue_paid", "banner_didshow",
                "banner_didclick"), TestEnv.unityMessages());
    }

    @Test
    public void aBannerShowsOnTheSideAskedForLast() throws Exception {
        Activity game = TestEnv.unityGame();
        // Top, then bottom, for the same id with no time passing between them; the test expects
        // only the later, bottom request to show.
        MsPolyProxy.showTopBanner("u-banner-moved");
        MsPolyProxy.showBottomBanner("u-banner-moved");
        TestEnv.advance(1000);
        // The bottom frame is the window added last.
        assertTrue(TestEnv.tapAd(bannerWindow(game)));
    }

    @Test
    public void aBannerHiddenShowsAgainAndOnlyAKnownOneIsRemoved() throws Exception {
        Activity game = TestEnv.unityGame();
        MsPolyProxy.showTopBanner("u-banner-top");
        TestEnv.advance(1000);
        View frame = bannerWindow(game);
        MsPolyProxy.hideTopBanner();
        TestEnv.advance(100);
        // The frame is kept through the hide, so the later show is checked on the same view
        // object.
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(TestEnv.unityMessages().contains("banner_topview_hidden"));
        MsPolyProxy.showTopBanner("u-banner-top");
        TestEnv.advance(100);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // A show right after a hide outlasts the hide's last step.
        MsPolyProxy.hideTopBanner();
        MsPolyProxy.showTopBanner("u-banner-top");
        TestEnv.advance(100);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The first child is checked as well, so a show that made the frame visible but left its
        // inner view hidden would fail.
        assertEquals(View.VISIBLE, ((ViewGroup) frame).getChildAt(0).getVisibility());

        // An id that was never shown gets a fail message naming that id.
        MsPolyProxy.removeBanner("u-banner-unknown");
        TestEnv.settle();
        assertEquals("removeBanner() fail, at:u-banner-unknown", TestEnv.lastUnityMessage("banner_didremove"));
        MsPolyProxy.removeBanner("u-banner-top");
        TestEnv.advance(100);
        assertEquals("removeBanner() success, at:u-banner-top", TestEnv.lastUnityMessage("banner_didremove"));
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void aBannerAskedForOfflineLoadsWhenTheNetworkReturns() throws Exception {
        Activity game = TestEnv.unityGame();
        TestEnv.setOnline(game, false);
        MsPolyProxy.showTopBanner("banner-offline");
        TestEnv.advance(2000);
        assertFalse(TestEnv.unityMessages().contains("banner_loadSuccess"));

        // No new show call follows: the request made while offline must load by itself once the
        // network is back.
        TestEnv.setOnline(game, true);
        TestEnv.advance(1000);
        assertTrue(TestEnv.unityMessages().contains("banner_loadSuccess"));
    }
}
