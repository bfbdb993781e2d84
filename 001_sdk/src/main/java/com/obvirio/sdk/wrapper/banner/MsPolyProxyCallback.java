/*
 * One-method callback taking a game object name, method name and message string.
 */
package com.obvirio.sdk.wrapper.banner;

public interface MsPolyProxyCallback{
	public void invokeUnitySendMessage(String gameObjectName, String methodName, String message);
}
