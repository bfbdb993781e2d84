/*
 * Maps a platform name to its init manager: the max name gives MaxInitManager.getInstance() when
 * max mediation is present, anything else gives null, and a null name throws.
 */
package com.obvirio.sdk.adater.networkInit;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.hepler.AdUnionCheckHelper;

/**
 * @apiNote 广告联盟初始化管理工厂
 */
public class MsAdNetWorkInitFactory {


    /**
     * @apiNote
     * 根据不同 广告联盟 返回对应的实现类
     */
    public static MsAdInitManager getInstance(String affName) {
        if (affName.equals(MsAdPlatform.MAX.getPlatformName())) {
            return AdUnionCheckHelper.hasMaxMediation() ? MaxInitManager.getInstance() : null;
        } else {
            return null;
        }
    }
}
