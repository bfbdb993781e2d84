package com.obvirio.sdk.adater;

public abstract class AmBaseAdapter implements AmAdAdapter {

    /**
     * Tracks whether the current ad was shown. Subclasses set it through didShown and clear it
     * through resetShown.
     */
    protected boolean isShown = false;

    protected MsBaseAdListener mMsBaseAdListener;

    public abstract void getUnitId(String type);

    /**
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

    public boolean isShown(){
        return isShown;
    }

    public void setMsBaseAdListener(MsBaseAdListener msBaseAdListener) {
        this.mMsBaseAdListener = msBaseAdListener;
    }

}
