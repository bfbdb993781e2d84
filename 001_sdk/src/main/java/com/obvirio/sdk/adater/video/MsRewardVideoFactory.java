/*
 * Creates reward video adapters by platform name. Only the MAX platform name yields an adapter,
 * and only when the AppLovin SDK class can be loaded. Every other case returns null.
 */
package com.obvirio.sdk.adater.video;

import android.content.Context;

import com.obvirio.sdk.adater.AmBaseAdapter;
import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.adater.common.MsAdapterFactory;
import com.obvirio.sdk.adater.video.adapter.MaxRewardVideoAdapter;
import com.obvirio.sdk.hepler.AdUnionCheckHelper;

/**
 * Callers must handle null, because the factory cannot always build an adapter.
 */
public class MsRewardVideoFactory extends MsAdapterFactory {

    @Override
    public AmBaseAdapter getInstance(Context context,String adType) {
        // Calling equals on adType throws if adType is null. Matching is exact and case-sensitive
        // against the MAX platform name.
        if (adType.equals(MsAdPlatform.MAX.getPlatformName())){
            return AdUnionCheckHelper.hasMaxMediation() ? MaxRewardVideoAdapter.newInstance(context):null;
        }
        return null;
    }
}
