/*
 * Registers a BannerAdListener for one place id on the wrapper singleton, shows a bottom banner
 * and checks that the listener hears the display and then a tap. It then hands the wrapper a new
 * activity and shows again. It expects the same listener to hear both events a second time and the
 * old frame to leave the first activity's windows.
 */
package com.obvirio.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obvirio.sdk.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmGameEasyBannerWrapperTest {

    @Test
    public void aRegisteredListenerHearsItsBannerShowAndItsClick() throws Exception {
        Activity game = TestEnv.startedSdk();
        final List<String> heard = new ArrayList<>();
        // getInstance gives one shared wrapper, so the listener added here is still registered
        // after the activity changes.
        AmGameEasyBannerWrapper banners = AmGameEasyBannerWrapper.getInstance();
        banners.initGameBannerWithActivity(game);
        banners.onApplicationFocus(true);
        banners.addBannerCallbackAtADPlaceId("game-banner", new BannerAdListener() {
            @Override
            public void onDisplayed() {
                heard.add("displayed");
            }

            @Override
            public void onClicked() {
                heard.add("clicked");
            }
        });

        banners.showBottomBannerAtADPlaceId("game-banner");
        TestEnv.advance(1000);
        assertEquals("[displayed]", heard.toString());

        assertTrue(TestEnv.tapAdInWindows(game));
        TestEnv.settle();
        assertEquals("[displayed, clicked]", heard.toString());

        // The app's activity is made anew: the banner moves to it and leaves the old window.
        List<View> windows = TestEnv.windows(game);
        View oldFrame = windows.get(windows.size() - 1);
        Activity next = TestEnv.activity(true);
        banners.initGameBannerWithActivity(next);
        banners.showBottomBannerAtADPlaceId("game-banner");
        TestEnv.advance(1000);
        assertTrue(TestEnv.tapAdInWindows(next));
        TestEnv.settle();
        assertFalse(TestEnv.windows(game).contains(oldFrame));
        // The listener was not added again, so this shows that its registration survives
        // initGameBannerWithActivity.
        assertEquals("[displayed, clicked, displayed, clicked]", heard.toString());
    }
}
