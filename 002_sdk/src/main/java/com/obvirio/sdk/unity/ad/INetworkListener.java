/*
 * Notifies a listener of network availability changes, with a mobile-network flag.
 */
package com.obvirio.sdk.unity.ad;

public interface INetworkListener {
	void onNetworkChanged(boolean available,boolean isforMobile);
}
