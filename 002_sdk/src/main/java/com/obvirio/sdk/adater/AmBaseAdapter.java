package com.obvirio.sdk.adater;

import com.obvirio.sdk.unity.MsPolyProxyCallback;

/**
 * Shared adapter state; subclasses flip isShown through didShown and resetShown.
 */
public abstract class AmBaseAdapter implements AmAdAdapter {
    protected MsBaseAdListener mMsBaseAdListener;
    /**
     * Tracks whether the current ad was shown. Subclasses set it through didShown and clear it
     * through resetShown.
     */
    protected boolean isShown;

    /**
     * An adapter is valid exactly when it is ready.
     * Validity here means ready only; the shown flag is not considered.
     */
    public boolean isValid() {
        return isReady();
    }

    protected void resetShown() {
        isShown = false;
    }

    protected void didShown() {
        isShown = true;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setMsBaseAdListener(MsBaseAdListener msBaseAdListener) {
        mMsBaseAdListener = msBaseAdListener;
    }

    public abstract void getUnitId(String adUnitId);
    public abstract void getPolyProxyCallback(MsPolyProxyCallback proxyCallback);
}
