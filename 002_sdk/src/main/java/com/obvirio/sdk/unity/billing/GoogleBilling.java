/*
 * Connects the Google Play Billing client for a Unity host and reports each billing outcome back
 * as a named string message through MsPolyProxyCallback. initGoogleBilling must run first. It
 * builds the client and starts the connection. A successful setup then queries the details of one
 * in-app product and, when isHistoryCallback is set, the purchases already owned. billingPay can
 * only start a purchase after that query has stored a SkuDetails, and its result arrives later in
 * purchasesUpdatedListener. The class is a process-wide singleton, so its client, activity and
 * callback are shared by all callers and replaced on each init.
 */
package com.obvirio.sdk.unity.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.LogHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleBilling {

    private Activity mActivity;
    /**
     * Double-checked locking on a volatile field makes concurrent first calls create only one
     * instance.
     */
    private static volatile GoogleBilling instance = null;
    private MsPolyProxyCallback msPolyProxyCallback;
    private BillingClient billingClient;
    private SkuDetails skuDetails;
    /**
     * Read inside the connection callback, so it must be set before initGoogleBilling for setup to
     * also report owned purchases or their failure.
     */
    public  boolean isHistoryCallback = false;

    public static GoogleBilling getInstance() {
        if (instance == null) {
            synchronized (GoogleBilling.class) {
                if (instance == null) {
                    instance = new GoogleBilling();
                }
            }
        }
        return instance;
    }

    /**
     * pid is the single in-app product whose details are fetched after setup. A repeated call
     * builds a new client and overwrites the stored activity and callback.
     */
    public void initGoogleBilling(Activity activity, String pid, MsPolyProxyCallback polyProxyCallback) {
        this.mActivity = activity;
        this.msPolyProxyCallback = polyProxyCallback;

        // purchasesUpdatedListener is a field initializer, so it already exists when this builder
        // reads it.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The raw response code is sent to Unity as a decimal string on every setup
                // result, before the code is checked.
                msPolyProxyCallback.invokeUnitySendMessage("BillingResponseCode", billingResult.getResponseCode() + "", null);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogHelper.d("onBillingSetupFinished " + billingResult.getResponseCode());
                    // Product details are requested only after a successful connection, because
                    // the client cannot serve queries before then.
                    getGoodsSkuDetail(pid);
                    if (isHistoryCallback) {
                        getPurchasesAsync();
                    }
                } else {
                    // On setup failure no product query runs, so skuDetails keeps its earlier
                    // value and billingPay may do nothing.
                    if (isHistoryCallback) {
                        historyCallbackFail("queryPurchasesAsync BillingSetupFinished BillingClient.BillingResponseCode = " + billingResult.getResponseCode());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Sends the literal text "onBillingServiceDisconnected" under the same message
                // name that setup uses for its numeric code.
                msPolyProxyCallback.invokeUnitySendMessage("BillingResponseCode", "onBillingServiceDisconnected", null);
                LogHelper.d("onBillingServiceDisconnected ");
                if (isHistoryCallback) {
                    historyCallbackFail("queryPurchasesAsync onBillingServiceDisconnected");
                }
            }
        });
    }

    /**
     * Queries one INAPP product and caches the first returned entry in skuDetails, which
     * billingPay needs.
     */
    private void getGoodsSkuDetail(String pid) {
        List<String> skuList = new ArrayList<>();
        skuList.add(pid);

        SkuDetailsParams.Builder parpams = SkuDetailsParams.newBuilder();
        parpams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(parpams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        LogHelper.d("onSkuDetailsResponse  billingResult is " + billingResult.getResponseCode() + " msg " + billingResult.getDebugMessage() + " details " + skuDetailsList);
                        if (msPolyProxyCallback != null) {
                            // Unity receives a readable summary that embeds the list's toString
                            // text, not structured data.
                            msPolyProxyCallback.invokeUnitySendMessage("productDetail", "onProductDetailsResponse  billingResult is " + billingResult.getResponseCode() + " msg : " + billingResult.getDebugMessage() + " details : " + skuDetailsList, null);
                        }
                        // A null or empty list leaves any earlier skuDetails in place.
                        if (skuDetailsList!=null && skuDetailsList.size()>0) {
                            skuDetails = skuDetailsList.get(0);
                        }
                    }
                });
    }

    /**
     * Receives the results of purchase flows started by billingPay, and sends each outcome to
     * Unity under "purchasesUpdated".
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    LogHelper.d(purchase.getOriginalJson() + "," + purchase.getSignature());
                    if (msPolyProxyCallback != null) {
                        msPolyProxyCallback.invokeUnitySendMessage("purchasesUpdatedListener", "onPurchasesUpdated  purchase.getOriginalJson is " + purchase.getOriginalJson() + " , purchase.getSignature : " + purchase.getSignature(), null);
                    }
                    // Splits the purchase JSON text on double quotes and forwards the second
                    // character of fragment 16, so the value depends on the exact layout of
                    // getOriginalJson.
                    String[] str2 = purchase.getOriginalJson().split("\"");
                    if(msPolyProxyCallback!=null){
                        msPolyProxyCallback.invokeUnitySendMessage("purchasesUpdated", str2[16].substring(1, 2), null);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                LogHelper.d("onPurchasesUpdated USER_CANCELED");
                if (msPolyProxyCallback != null) {
                    msPolyProxyCallback.invokeUnitySendMessage("purchasesUpdated", "onPurchasesUpdated USER_CANCELED", null);
                }
            } else {
                // Any other response, including OK with a null purchase list, ends up here.
                LogHelper.d("onPurchasesUpdated NOK " + billingResult.getResponseCode() + "msg" + billingResult.getDebugMessage());
                if (msPolyProxyCallback != null) {
                    msPolyProxyCallback.invokeUnitySendMessage("purchasesUpdated", "onPurchasesUpdated NOK " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage(), null);
                }
            }
        }
    };


    /**
     * Set this before initGoogleBilling, because the connection callback checks the flag once
     * setup completes.
     */
    public void setIsHistoryCallback(boolean isCallback){
        this.isHistoryCallback = isCallback;
    }

    //Queries for in-app purchases
    public void getPurchasesAsync() {
        // Requires the billingClient created by initGoogleBilling.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Collects one fragment per purchase, each followed by a comma; for example,
                    // two purchases give "a,b,".
                    StringBuffer sb = new StringBuffer();
                    if (purchases != null && purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            // Splits the purchase's toString text on double quotes and keeps
                            // fragment 11, so the output depends on that text's layout.
                            String str = purchases.get(i).toString();
                            String[] str2 = str.split("\"");
                            sb.append(str2[11]).append(",");
                        }
                    }
                    if (msPolyProxyCallback != null) {
                        msPolyProxyCallback.invokeUnitySendMessage("queryPurchasesAsync", "queryPurchasesAsync  getResponseCode: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage() + "purchases list : " + purchases, null);

                    }

                    if (msPolyProxyCallback != null) {
                        // Sent even when no purchases are owned; in that case the message is an
                        // empty string.
                        msPolyProxyCallback.invokeUnitySendMessage("historyCallbackSuccess", sb.toString(), null);
                    }
                } else {
                    // A non-OK query response goes to historyCallbackFail whatever the value of
                    // isHistoryCallback.
                    historyCallbackFail("queryPurchasesAsync getResponseCode: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage() + "purchases list : " + purchases);
                }
            }
        });
    }

    /**
     * Uses the skuDetails cached by the setup query. If that query has not finished or returned no
     * entries, the call does nothing. The purchase result arrives in purchasesUpdatedListener.
     */
    public void billingPay(String productId) {
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(mActivity, billingFlowParams).getResponseCode();
        }
    }

    /**
     * Shared failure path for purchase-history queries, sent under "historyCallbackFail".
     */
    private void historyCallbackFail(String msg){
        if (msPolyProxyCallback != null) {
            msPolyProxyCallback.invokeUnitySendMessage("historyCallbackFail", msg, null);
        }
    }

}
