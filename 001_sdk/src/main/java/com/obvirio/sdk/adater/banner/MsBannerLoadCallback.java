package com.obvirio.sdk.adater.banner;

/**
 * Result of a banner load: onLoaded on success, or onError with a message on failure.
 */
public interface MsBannerLoadCallback {

    /**
     * Callback for the loading.
     */
    void onLoaded();

    /**
     * Callback is triggered for errors during loading.
     *
     * @param error Description of error.
     */
    void onError(String error);

}
