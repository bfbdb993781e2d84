/**
 * Stand-in for the Google Play Billing library (Google Play can't be reached here): a purchase.
 * The JSON keeps Play's field order, since callers read it by position.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;

    Purchase(String packageName, String productId, long purchaseTime) {
        // Every purchase has the same orderId, while Play gives each order its own.
        originalJson = "{\"orderId\":\"GPA.stand-in-1\""
                + ",\"packageName\":\"" + packageName + "\""
                + ",\"productId\":\"" + productId + "\""
                + ",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":0"
                + ",\"purchaseToken\":\"stand-in-" + productId + "-" + purchaseTime + "\""
                + ",\"quantity\":1"
                + ",\"acknowledged\":false}";
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The stand-in has no signing key, so purchases are unsigned. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
