/*
 * Base for reward video adapters. It fixes the ad type to REWARDVIDEO for every subclass.
 */
package com.obvirio.sdk.adater.video.adapter;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.AmAdType;

public abstract class RewardVideoAdapter extends AmBaseAdapter {
    /**
     * Subclasses can set and read this field.
     */
    protected long mLoadStartTimestamp;

    @Override
    public AmAdType getAdType() {
        return AmAdType.REWARDVIDEO;
    }
}
