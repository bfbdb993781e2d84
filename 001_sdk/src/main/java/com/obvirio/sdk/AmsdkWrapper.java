/*
 * Keeps one static lifecycle listener list, never set here, for subclasses and this package.
 */
package com.obvirio.sdk;

import com.obvirio.sdk.lifecycle.AmSDKLifecycleListener;

import java.util.List;

/**
 * Base of AmSDK: the lifecycle listeners registered for the mediation networks in use.
 */
public class AmsdkWrapper {

    protected static List<AmSDKLifecycleListener> listeners;
}
