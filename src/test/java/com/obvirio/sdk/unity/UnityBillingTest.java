/*
 * Calls the MsPolyProxy billing entry points in order (history query, setup with one product id,
 * then a purchase) and settles after each so that answers posted to the main thread arrive. It
 * then checks the messages sent to Unity against what BillingClient answers: unpaid, unless a
 * product was recorded as paid.
 */
package com.obvirio.sdk.unity;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.obvirio.sdk.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Unity plug-in's Google Play Billing, as a game's C# calls MsPolyProxy. */
@RunWith(RobolectricTestRunner.class)
public class UnityBillingTest {

    @After
    public void nothingPaid() {
        // The paid set is static, so without this a product recorded in one test would count as
        // paid in the next.
        BillingClient.clearPaidProductsForTest();
    }

    @Test
    public void billingAnswersUnpaidByDefault() throws Exception {
        TestEnv.unityGame();
        MsPolyProxy.isBillingHistory();
        MsPolyProxy.initGoogleBilling("GameObject", "OnSdkMessage", "coins_100");
        TestEnv.settle();
        MsPolyProxy.billingPay("coins_100");
        TestEnv.settle();
        assertEquals(Arrays.asList("MS_Init_Complete", "BillingResponseCode", "productDetail", "queryPurchasesAsync",
                "historyCallbackSuccess", "purchasesUpdated"), TestEnv.unityMessages());
        assertEquals("0", TestEnv.lastUnityMessage("BillingResponseCode"));
        // With nothing paid the history is empty, and the purchase flow ends as USER_CANCELED.
        assertEquals("", TestEnv.lastUnityMessage("historyCallbackSuccess"));
        assertEquals("onPurchasesUpdated USER_CANCELED", TestEnv.lastUnityMessage("purchasesUpdated"));
    }

    @Test
    public void aPaidProductIsReadFromPlaysPurchaseJson() throws Exception {
        BillingClient.recordPaidProductForTest("gems_500");
        TestEnv.unityGame();
        MsPolyProxy.isBillingHistory();
        MsPolyProxy.initGoogleBilling("GameObject", "OnSdkMessage", "gems_500");
        TestEnv.settle();
        MsPolyProxy.billingPay("gems_500");
        TestEnv.settle();
        // One paid product gives its id followed by a comma.
        assertEquals("gems_500,", TestEnv.lastUnityMessage("historyCallbackSuccess"));
        // Play's purchase state: 0 is purchased.
        assertEquals("0", TestEnv.lastUnityMessage("purchasesUpdated"));
    }
}
