/*
 * Receives paid ad revenue events as a single data string.
 */
package com.obvirio.sdk.unity.ad;

public interface AmSdkRevenuePaidUnity {
	void onAdRevenuePaid(String data);
}
