/*
 * Generic load result callback: loaded, failed with a message, or bid with price and auction
 * details.
 */
package com.obvirio.sdk.managerad.load;

/***
 * 加载回调
 */
public interface LoadCallback<T> {
    void onLoaded(T token);

    void onError(T token, String message);

    void onBidded(T token, double price, String auctionId, String bidResponse) ;
}
