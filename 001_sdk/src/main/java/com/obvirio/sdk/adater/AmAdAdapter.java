/*
 * Contract for one ad adapter: it reports its type, loads with a String LoadCallback, checks
 * whether it is ready, shows the ad and is destroyed.
 */
package com.obvirio.sdk.adater;

import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.managerad.load.LoadCallback;

public interface AmAdAdapter {

    String getType();

    AmAdType getAdType();

    /**
     * 加载广告视频的
     */
    void load(LoadCallback<String> listener);

    /**
     * 获取是否load ad。
     *
     * @return 可用为true，其他为false
     */
    boolean isReady();

    /**
     * 播放广告
     */
    void show();

    void destroy();

}
