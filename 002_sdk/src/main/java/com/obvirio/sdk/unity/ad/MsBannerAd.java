/*
 * Loads a banner through a MaxBannerAdapter on a worker thread and places its view, centred and
 * 50dp tall, inside a RelativeLayout that callers get from getBannerView. Construction starts the
 * load at once. With no network, the load stops, and a one-shot default-network callback runs it
 * again 300 ms after connectivity returns. A successful load notifies the Unity proxy callback,
 * then on the main thread swaps the view in only when its priority index beats the one shown, and
 * reports onDisplayed. The hide and destroy flags span threads: a hidden banner still loads, and
 * once destroyed, a loaded banner is destroyed instead of attached.
 */
package com.obvirio.sdk.unity.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvirio.sdk.AmSDK;
import com.obvirio.sdk.adater.banner.MsBannerListener;
import com.obvirio.sdk.adater.banner.MsBannerLoadCallback;
import com.obvirio.sdk.adater.banner.adapter.BannerAdapter;
import com.obvirio.sdk.adater.banner.adapter.MaxBannerAdapter;
import com.obvirio.sdk.adater.common.AmAdType;
import com.obvirio.sdk.adater.networkInit.RunWrapper;
import com.obvirio.sdk.tool.DevicesHelper;
import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseDeviceInfoHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.banner.BannerAdListener;

import java.lang.ref.WeakReference;

abstract class MsBannerAd implements INetworkListener {

    /**
     * Held weakly, so get() can return null once the context is collected; the container layout is
     * built from whatever get() returns.
     */
    private WeakReference<Context> mContext;
    private String mPlacement;
    private MsPolyProxyCallback polyProxyCallback;

    private BannerAdapter mBannerAdapter;
    private RelativeLayout mParentView;
    /**
     * Index of the banner currently shown; it starts at 99, so a banner loaded by loadBannerList
     * with index 0 is lower and gets attached.
     */
    private int mIndex = 99;

    /**
     * Per-index retry counter: a successful load resets its entry to 0, and destroy clears the
     * map.
     */
    private SparseIntArray mRetryMap = new SparseIntArray(5);

    private BannerAdListener mMsBannerAdListener;

    /**
     * Set when a load was skipped for lack of network, so the next onNetworkChanged with a network
     * present schedules a new load.
     */
    private boolean isWaitNetworkAvailable;
    /**
     * Keeps listenForNetwork to a single registration until onNetworkChanged sees a network again
     * and resets it.
     */
    private boolean isAddNetworkListener;
    private boolean isHiden; //如果为真，不显示，但是仍然会开启填充。
    private boolean isDestroied; //如果为真，加载完成后不再添加View。

    /**
     * 根据广告类型返回对应统计联盟类型的枚举值
     *
     * @return 对应联盟类型的枚举值
     */
    protected abstract AmAdType getAdType();

    /**
     * @param activity          Activity对象
     * @param placement banner 广告的广告位id
     */
    protected MsBannerAd(Activity activity, String placement) {
        // Unlike the Context constructor, a null Activity is rejected outright and is never
        // replaced by the SDK context.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        this.mContext = new WeakReference(activity);
        this.mPlacement = placement;
        initBannerAd();
    }

    /**
     * @param context           Context对象
     * @param placement banner 广告的广告位id
     */
    protected MsBannerAd(Context context, String placement) {
        // 非Activity的context改用SDK的全局context
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Any non-Activity context, such as an application context, is swapped for the SDK
        // context, which the container layout is then built with.
        if (!(context instanceof Activity)) {
            context = AmSDK.getContext();
        }

        this.mContext = new WeakReference(context);
        this.mPlacement = placement;

        initBannerAd();
    }

    public void setHiden(boolean hiden) {
        this.isHiden = hiden;
    }

    /**
     * Creates the container if it is missing and queues mRunnable on the worker thread unless it
     * is already running. Any Throwable is logged, so a failure here never escapes the
     * constructor.
     */
    private void initBannerAd() {
        try {
            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.i("MsBannerAd: " + mPlacement);
            }
            if (!mRunnable.isRunnig()) {
                BaseHelper.runOnWorkThread(mRunnable);
            }
        } catch (Throwable e) {
            LogHelper.cpLogE("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试" + e.getMessage());
        }
    }


    public void setBannerAdListener(BannerAdListener msBannerAdListener) {
        this.mMsBannerAdListener = msBannerAdListener;
    }

    public void setPolyProxyCallback(MsPolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }


    /**
     * 获取广告View
     */
    public View getBannerView() {
        // After destroy has set the container to null, this builds a fresh, empty layout that no
        // later load will fill.
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        // Off the UI thread this only warns; the same container is returned either way.
        if (!BaseHelper.isUIThread()) {
            Log.w(GlobalSettings.getAdsTag(), "请在UI线程调用关于banner广告的方法");
            return mParentView;
        }
        return mParentView;
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable, boolean isWiFi) {
        if (isNetworkAvailable) {
            if (isWaitNetworkAvailable) {
                isWaitNetworkAvailable = false;
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.i("MsBannerAd: " + mPlacement + ", 网络恢复正常，300ms后开始加载");
                }
                if (!mRunnable.isRunnig()) {
                    BaseHelper.removeOnWorkThread(mRunnable);
                    BaseHelper.runOnWorkThread(mRunnable, 300);
                }
            } else if (isWiFi) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.i("MsBannerAd: " + mPlacement + ", wifi网络恢复正常，300ms后开始加载");
                }
                if (!mRunnable.isRunnig()) {
                    BaseHelper.removeOnWorkThread(mRunnable);
                    BaseHelper.runOnWorkThread(mRunnable, 300);
                }
            }

            // Reset so a later offline load can register a new callback, because listenForNetwork
            // unregisters after its first onAvailable.
            isAddNetworkListener = false;
        }
    }

    /**
     * Hands the network's return to onNetworkChanged once, then stops listening.
     */
    private void listenForNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) AmSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Unregistering first makes the callback fire once. Wi-Fi counts as true only when
                // capabilities exist and report the Wi-Fi transport.
                manager.unregisterNetworkCallback(this);
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                onNetworkChanged(true, capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            }
        });
    }

    /**
     * Shared load entry point for initBannerAd and onNetworkChanged; RunWrapper's isRunnig check
     * keeps those callers from queueing it while it runs, and throwables are logged instead of
     * thrown.
     */
    private RunWrapper mRunnable = new RunWrapper(new Runnable() {
        @Override
        public void run() {
            try {
                loadBannerList();
            } catch (Throwable e) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.e(e.getMessage());
                }
            }
        }
    });


    private void loadBannerList() {
        // With no network, nothing loads; the wait flag is set and a network listener is
        // registered unless one is already pending.
        if (!BaseDeviceInfoHelper.isNetworkAvailable(AmSDK.getContext())) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.i(mPlacement + ": no network, return");
            }
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                listenForNetwork();
            }
            return;
        }

        // Each call builds a new adapter. A banner already shown stays in place until addAdView
        // swaps in one with a lower index.
        BannerAdapter banner = new MaxBannerAdapter();

        if (banner == null) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.e("MsBannerFactory return null with: " + banner.getType(), null);
            }
            return;
        }

        banner.setUnitId(mPlacement);
        banner.setPolCallback(polyProxyCallback);
        // Clicks are forwarded on the main thread, and the listener is read when the post runs, so
        // one set after loading still gets them.
        banner.setBannerListener(new MsBannerListener() {
            @Override
            public void onClicked() {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.i("MsBannerAd: " + mPlacement + " onClicked ");
                }
                BaseHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMsBannerAdListener != null) {
                            mMsBannerAdListener.onClicked();
                        }
                    }
                });
            }
        });
        // Every fresh load uses index 0, the highest priority.
        loadBanner(0, banner);
    }

    private void loadBanner(final int index, final BannerAdapter banner) {
        // Skips an adapter that already holds a valid ad or is mid-load, so the same adapter is
        // never loaded twice at once.
        if (banner.isValid() || banner.isLoading()) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.i("MsBannerAd: " + mPlacement + ": loadBanner： loaded is " + banner.isValid() + " and loading is " + banner.isLoading());
            }
            return;
        }

        // The load call runs on the single-thread queue; its results come back through the
        // callback built below.
        BaseHelper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                final MsBannerLoadCallback msBannerLoadCallback = new MsBannerLoadCallback() {
                    @Override
                    public void onLoaded() {
                        try {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.i("MsBannerAd: " + mPlacement + ": onLoaded ");
                            }
                            // The owner sets the proxy callback after the first load has started,
                            // so the adapter gets it again here, before it reports revenue.
                            banner.setPolCallback(polyProxyCallback);
                            // Tells Unity the load succeeded, with the event name, "load" and the
                            // adapter's unit id.
                            polyProxyCallback.invokeUnitySendMessage("banner_loadSuccess", "load", banner.getUnitId());
                            mRetryMap.put(index, 0);
                            // Attaching touches views, so it is posted to the main thread.
                            BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                                @Override
                                public void run() {
                                    addAdView(index, banner);
                                }
                            }));
                        } catch (Throwable e) {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.e(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        try {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.w("MsBannerAd: " + mPlacement + ": onError , message is " + message);
                            }
                        } catch (Throwable e) {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.e(e.getMessage());
                            }
                        }
                    }
                };

                try {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        LogHelper.i("MsBannerAd: " + mPlacement + "，联盟");
                    }
                    banner.load(msBannerLoadCallback);
                } catch (Throwable e) {
                    // A throw from load goes to the same onError path once banner.errorLoading()
                    // has been called.
                    banner.errorLoading();
                    msBannerLoadCallback.onError(e.getMessage());
                }
            }
        });
    }

    // 添加到view
    private void addAdView(int index, BannerAdapter banner) {
        // Lower index means higher priority: a banner replaces the shown one only when its index
        // is lower. Nothing is attached after destroy; a banner that loads then is destroyed.
        try {
            if (mParentView == null || isDestroied) {
                banner.destroy();
                return;
            }

            if (index >= mIndex) {
                return;
            }

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.i("MsBannerAd: " + mPlacement + ": 当前联盟优先级更高，替换优先级低的联盟, 联盟：");
            }

            // The old view is removed and its adapter destroyed before the new one is stored, so
            // the container owns one adapter at a time.
            mParentView.removeAllViews();

            if (mBannerAdapter != null) {
                mBannerAdapter.destroy();
            }

            mIndex = index;

            mBannerAdapter = banner;

            // Width wraps the ad view; height is fixed at 50dp converted to pixels for this
            // context.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DevicesHelper.dp2Px(mContext.get(), 50));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mParentView.addView(banner.getAdView(), layoutParams);
            // Visibility and the onDisplayed report run as a separate main-thread task after the
            // view is added.
            BaseHelper.runOnMainThread(new RunWrapper(new Runnable() {
                @Override
                public void run() {
                    setBannerVisible();
                }
            }));
        } catch (Throwable e) {

        }

    }

    /**
     * A hidden banner stays in the layout with its visibility unchanged, yet onDisplayed still
     * fires for it.
     */
    private void setBannerVisible() {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("MsBannerAd: " + mPlacement + ", set banner to visible, isHiden:" + isHiden);
        }
        if (!isHiden) {
            mParentView.setVisibility(View.VISIBLE);
        }
        if (mMsBannerAdListener != null) {
            mMsBannerAdListener.onDisplayed();
        }
    }

    /**
     * Runs loadBanner again on the worker thread after delaytime milliseconds, with the same index
     * and adapter.
     */
    private void retryLoad(final int index, final BannerAdapter banner, long delaytime) {
        BaseHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.i("MsBannerAd: " + mPlacement + ": index: " + index + ": 重试开始");
                }
                loadBanner(index, banner);
            }
        }, delaytime);
    }

    /**
     * The flags are set at once on the calling thread, so a load that finishes later sees
     * isDestroied and destroys its banner. View teardown is posted to the main thread, and the
     * pending mRunnable is removed from the worker queue.
     */
    public void destroy() {
        setHiden(true);
        isDestroied = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mBannerAdapter != null) {
                    mBannerAdapter.destroy();
                    mBannerAdapter = null;
                }

                if (mParentView != null) {
                    mParentView.clearAnimation();
                    mParentView.setVisibility(View.GONE);
                    mParentView.removeAllViews();
                    mParentView = null;

                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                        LogHelper.i("MsBannerAd destroy() mParentView call " + "removeAllViews() ");
                    }

                }
            }
        };
        BaseHelper.runOnMainThread(r);

        BaseHelper.removeOnWorkThread(mRunnable);
        mRetryMap.clear();

        if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.i("MsBannerAd destroy() at: " + mPlacement);
        }
    }

}
