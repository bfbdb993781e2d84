/*
 * Callbacks for a shown ad: opened, closed, clicked, rewarded, open failure, impression.
 */
package com.obvirio.sdk.adater;

public interface MsBaseAdListener {

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();

    void onAdOpenFail(String errorMsg);

    void onImpression(String name);

}
