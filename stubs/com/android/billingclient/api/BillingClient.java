/**
 * Stand-in for the Google Play Billing library (Google Play can't be reached here): it answers
 * UNPAID. A purchase flow ends as USER_CANCELED and no purchases are owned, unless a product was
 * recorded with recordPaidProductForTest. Only a test's own call may use that hook (and
 * clearPaidProductsForTest); product code must never call them. Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** In-app product id to the time it was recorded as paid. */
    private static final Map<String, Long> PAID = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: from now on the in-app product counts as paid. Only a test's own call may use it. */
    public static void recordPaidProductForTest(String productId) {
        PAID.put(productId, System.currentTimeMillis());
    }

    /** Test hook: nothing counts as paid any more. Only a test's own call may use it. */
    public static void clearPaidProductsForTest() {
        PAID.clear();
    }

    /**
     * Always reports OK on the next main-loop turn and never calls onBillingServiceDisconnected,
     * whereas the real client reports what the Play service answers.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Details are made for every requested id, known or not; the real client returns only products
     * Play knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * No purchase screen appears: the result is posted at once, and the returned BillingResult is
     * always OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = paidPurchase(params.getSkuDetails().getSku());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener == null) {
                    return;
                }
                if (purchase != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid (billing stand-in)"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (PAID) {
                for (String productId : PAID.keySet()) {
                    purchases.add(paidPurchase(productId));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /** The purchase of a product recorded as paid, or null. */
    private Purchase paidPurchase(String productId) {
        Long purchaseTime = PAID.get(productId);
        return purchaseTime == null ? null : new Purchase(context.getPackageName(), productId, purchaseTime);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases; the real builder throws
         * IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
