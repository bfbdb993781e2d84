/*
 * Shared base for per-platform ad load managers. Subclasses implement load, show, validity, init
 * and platform lookups. This class keeps three concurrent maps, each keyed by string: load
 * callbacks, show listeners and adapters of type T. Callbacks and listeners keep the first entry
 * stored for a key, while adapters are replaced by each new entry.
 */
package com.obvirio.sdk.adater;

import android.text.TextUtils;

import com.obvirio.sdk.adater.common.MsAdPlatform;
import com.obvirio.sdk.managerad.load.LoadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAdLoadManager<T> {

    /* 缓存 max 广告视频加载返回监听 */
    private Map<String, LoadCallback<String>> loadCallBackMap = new ConcurrentHashMap<>();
    /*缓存 max 广告视频展示监听 */
    private Map<String, MsBaseAdListener> showListenerMap = new ConcurrentHashMap<>();

    /* adapter 集合 */
    private Map<String, T> videoAdpters = new ConcurrentHashMap<>();

    /**
     * 加载广告
     */
    public abstract void load(String unitId, LoadCallback<String> listener);

    public abstract void show(String unitId, MsBaseAdListener listener);

    public abstract boolean isValidate(String unitId);

    public abstract boolean isInited();

    public abstract MsAdPlatform getPlatformName();

    /**
     * 添加显示 调用返回监听
     */
    public void addListener(String affKey, MsBaseAdListener listener) {
        if (showListenerMap.containsKey(affKey)) {
            return;
        }
        // Only reached when no listener exists yet for this key, so a later listener for the same
        // key is dropped, not swapped in.
        showListenerMap.put(affKey, listener);
    }

    /**
     * 添加 load 回调监听
     */
    public void addLoadCallBack(String affKey, LoadCallback listener) {
        if (loadCallBackMap.containsKey(affKey)) {
            return;
        }
        loadCallBackMap.put(affKey, listener);
    }

    /**
     * 获取 加载广告回调
     */
    public LoadCallback getLoadCallBack(String affKey) {
        if (loadCallBackMap.containsKey(affKey)) {
            // ConcurrentHashMap rejects null keys, so a null affKey throws here rather than
            // returning null.
            return loadCallBackMap.get(affKey);
        }
        return null;
    }

    /**
     * 获取显示回调
     */
    public MsBaseAdListener getlistener(String affKey) {
        if (showListenerMap.containsKey(affKey)) {
            return showListenerMap.get(affKey);
        }
        return null;
    }


    /**
     * 添加广告 实现类
     */
    public void addAdapter(String key, T videoAdapter) {
        // Replaces any adapter already stored under the key; a null key or adapter throws.
        videoAdpters.put(key, videoAdapter);
    }

    public T getVideoAdapter(String key) {
        // A null or empty key returns null without touching the map, which would throw on null.
        if (!TextUtils.isEmpty(key)) {
            return videoAdpters.get(key);
        }
        return null;
    }

}
