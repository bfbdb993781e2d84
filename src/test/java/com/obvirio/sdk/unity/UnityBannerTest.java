package com.obvirio.sdk.unity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvirio.sdk.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBannerTest {

    @Test
    public void aBannerAskedForOfflineLoadsWhenTheNetworkReturns() throws Exception {
        Activity game = TestEnv.unityGame();
        TestEnv.setOnline(game, false);
        MsPolyProxy.showTopBanner("banner-offline");
        TestEnv.advance(2000);
        assertFalse(TestEnv.unityMessages().contains("banner_loadSuccess"));

        TestEnv.setOnline(game, true);
        TestEnv.advance(1000);
        assertTrue(TestEnv.unityMessages().contains("banner_loadSuccess"));
    }
}
