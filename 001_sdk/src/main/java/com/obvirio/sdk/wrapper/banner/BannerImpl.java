/*
 * Places banner ad views in two floating application-panel windows over the game activity, one at
 * the top and one at the bottom, and keeps one UpInnerBannerWrapper per cpPlaceId in mWrappers.
 * setGameActivity must come first. showBanner then creates the wrapper and the frame window, and
 * either attaches a view that has already rendered or shows the frame and waits for the wrapper's
 * onDisplayed, which attaches the view through innerCallback. Each frame's tag holds the cpPlaceId
 * it belongs to, and a rendered view is attached only to a frame whose tag matches its wrapper.
 * The isHide flags record the latest show or hide request per side, and delayed layout passes, run
 * only while isAppFocus is true, resize the windows, move the bottom one to the screen edge and
 * lower the top one by the notch height.
 */
package com.obvirio.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.unity.ad.MsBangsHelper;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State for each side is split between the frame field, the frame's tag and the isHide flag. Flags
 * and tags are checked on the caller's thread, while view changes are posted to the UI thread.
 */
public class BannerImpl{

    /**
     * Values of a wrapper's type: 0 selects the top frame and 1 the bottom frame; any other value
     * touches neither frame.
     */
    protected static final int Banner_Layout_Top = 0;
    protected static final int Banner_Layout_Bottom = 1;

    /**
     * Created lazily on the UI thread by createFrameView, and set back to null when adding them to
     * the window fails or the activity changes.
     */
    private FrameLayout topFrameLayout;
    private FrameLayout bottomFrameLayout;
    /**
     * Held weakly; the methods that touch views or windows return early once it has been cleared.
     */
    private WeakReference<Activity> mGameActivity;
    /**
     * Receives the messages for Unity; each use checks it for null, so without it clicks, shows
     * and hides are simply not reported.
     */
    private MsPolyProxyCallback polyProxyCallback;
    //缓存cpPlaceId与BannerWrapper
    private final Map<String,UpInnerBannerWrapper> mWrappers = new ConcurrentHashMap<String, UpInnerBannerWrapper>(2);
    /**
     * Set by a hide request and cleared by a show request for the same side, even when no frame
     * exists yet. onBannerDisplayed reads them to keep a late render off a hidden side, and the
     * delayed GONE in hideBannerView reads them to spare a frame that was shown again in the
     * meantime.
     */
    private boolean isHideTopBanner;
    private boolean isHideBottomBanner;
    /**
     * Set when a layout pass is scheduled and cleared only when that pass runs with isAppFocus
     * true, so they stay true after a pass was skipped for lack of focus.
     */
    private boolean isUpdatingTopBannerLayout; //标记正在更新顶部Banner的布局
    private boolean isUpdatingBottomBannerLayout; //标记正在更新底部Banner的布局

    /**
     * Static, so it is shared by all instances; the delayed layout passes do nothing while it is
     * false.
     */
    protected static boolean isAppFocus = false;

    /**
     * Clears the previous reference before replacing it. Another activity gets frames and wrappers
     * of its own: the earlier ones are released, and the next showBanner builds them anew.
     */
    protected void setGameActivity(Activity activity){
        // Passing the same activity again keeps frames and wrappers and only renews the reference.
        // If the old activity has already been collected, get() returns null, which differs from
        // any non-null activity, so the release still happens.
        if(mGameActivity != null){
            if(mGameActivity.get() != activity){
                releaseFramesAndWrappers();
            }
            mGameActivity.clear();
        }
        mGameActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Destroys the wrappers, and takes the frames out of the window of the activity they were
     * made for, on the main thread.
     */
    private void releaseFramesAndWrappers(){
        // The frames are copied before the fields are nulled. The posted removal still reaches
        // them, while a showBanner arriving in the meantime sees null and builds new frames.
        final FrameLayout[] frames = {topFrameLayout, bottomFrameLayout};
        topFrameLayout = null;
        bottomFrameLayout = null;
        // Wrappers are destroyed and dropped on the caller's thread. A later onDisplayed from a
        // dropped wrapper is ignored unless a new wrapper for the same id has been cached since.
        for(UpInnerBannerWrapper wrapper : mWrappers.values()){
            wrapper.destroy();
        }
        mWrappers.clear();
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for(FrameLayout frame : frames){
                    if(frame != null){
                        try{
                            // Each frame is removed through the window manager of its own context,
                            // which is the activity it was added with, not the current one. Any
                            // failure is caught, so the second frame is still processed.
                            frame.removeAllViews();
                            ((WindowManager) frame.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(frame);
                        }catch(Throwable t){
                            t.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Wrappers are cached per cpPlaceId and reused. A wrapper keeps the activity it was created
     * with, and takes the side of the latest request.
     */
    protected void showBanner(String cpPlaceId,  final int type){
        // Nothing is cached or shown until setGameActivity has supplied a live activity. cpPlaceId
        // must not be null, because ConcurrentHashMap lookups throw on null keys.
        if(null == mGameActivity || null == mGameActivity.get())return;
        UpInnerBannerWrapper bannerWrapper = null;
        if(mWrappers.containsKey(cpPlaceId)){
            bannerWrapper = mWrappers.get(cpPlaceId);
        }
        if(null == bannerWrapper) {
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("create bannerWrapper cpPlaceId:" + cpPlaceId+ ", type: "+ type);
            }
            // A new wrapper is bound to the current activity and to innerCallback, through which
            // its click and display events come back here.
            bannerWrapper = new UpInnerBannerWrapper(mGameActivity.get(), cpPlaceId);
            bannerWrapper.cpPlaceId = cpPlaceId;
            bannerWrapper.type = type;
            bannerWrapper.callback = innerCallback;
            mWrappers.put(cpPlaceId,bannerWrapper);
        }
        // An existing wrapper is moved to the side requested now, so its next display goes there.
        bannerWrapper.type = type;
        //绑定外层容器上
        createFrameView(type,cpPlaceId);
        // createFrameView runs at once only on the UI thread. When called from another thread, the
        // first request for a side with a new wrapper finds the frame still null here, skips the
        // tag check and falls through to showBanner(type, true), which then only clears the hide
        // flag.
        Object tagcpid = null;
        if(type == Banner_Layout_Top && topFrameLayout != null){
            tagcpid = topFrameLayout.getTag();
        }else if(type == Banner_Layout_Bottom && bottomFrameLayout != null){
            tagcpid = bottomFrameLayout.getTag();
        }
        //如果外层容器存在实例的cpid 不一致 应该覆盖视图
        if(tagcpid != null && tagcpid instanceof String){
            // Example: the bottom frame is tagged "A" and "B" is requested. The frame is retagged
            // "B" either way, so A's later renders no longer reach it. If B's wrapper already
            // holds a banner view, that view is attached below; if not, B's onDisplayed attaches
            // it later. When B's wrapper already has loadedView true, this branch is skipped and
            // addAdView retags the frame instead.
            String cpid = (String)tagcpid;
            if(!cpid.equals(cpPlaceId) && !bannerWrapper.loadedView){
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.d("show bannerWrapper from cpid:" + cpid +", changed to : " + cpPlaceId);
                }
                //执行覆盖操作
                if(type == Banner_Layout_Top){
                    topFrameLayout.setTag(cpPlaceId);
                }else{//底部
                    bottomFrameLayout.setTag(cpPlaceId);
                }
                bannerWrapper.loadedView = (bannerWrapper.getBannerView() != null);
            }
        }
        //执行显示
        if(bannerWrapper.loadedView){
            // The flag is consumed before attaching, so a later onBannerDisplayed for the same
            // render does nothing. The hide flag is cleared so the delayed GONE in hideBannerView
            // spares the frame.
            bannerWrapper.loadedView = false;
            if(bannerWrapper.type == Banner_Layout_Top) {
                //顶部
                isHideTopBanner = false;
                addAdView(topFrameLayout,bannerWrapper.getBannerView(),Banner_Layout_Top,cpPlaceId);
                // The top window is repositioned 200 ms after the attach is posted, and only if
                // isAppFocus is true at that moment.
                updateWindowViewToTop(topFrameLayout,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else if (bannerWrapper.type == Banner_Layout_Bottom) {
                isHideBottomBanner = false;
                addAdView(bottomFrameLayout,bannerWrapper.getBannerView(),Banner_Layout_Bottom,cpPlaceId);
                // The bottom pass runs 300 ms later and needs the frame's height, so nothing moves
                // if the attached view has not been measured by then.
                updateWindowViewToBottom(bottomFrameLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        }else {
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("call showBanner at cpid:" + cpPlaceId + ", type : "+ type);
            }
            // With no rendered view to attach, the frame is only made visible again; the view
            // itself arrives through onBannerDisplayed.
            showBanner(type,true);
        }
    }

    /**
     * Clears the side's hide flag and makes its frame visible when the frame is hidden or reload
     * is true. Without a frame only the flag changes, so a view rendered later is still attached.
     */
    private void showBanner(final int type, boolean reload){
        if(type == Banner_Layout_Top && topFrameLayout != null){
            isHideTopBanner = false;
            boolean shown = topFrameLayout.getVisibility() == View.VISIBLE;
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("show top Banner, view is shown: " +shown+", force: "+reload);
            }
            if(!shown || reload){
                showBannerView(topFrameLayout);
            }
        }else if(type == Banner_Layout_Bottom && bottomFrameLayout != null){
            isHideBottomBanner = false;
            boolean shown = bottomFrameLayout.getVisibility() == View.VISIBLE;
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("show bottom Banner, view is shown: " +shown+", force: "+reload);
            }
            if(!shown || reload){
                showBannerView(bottomFrameLayout);
            }
        }else{
            if(type == Banner_Layout_Bottom){
                isHideBottomBanner = false;
            }else if(type == Banner_Layout_Top){
                isHideTopBanner = false;
            }
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("showBanner do nothing, maybe the parent view is null.");
            }
        }
    }

    /**
     * Only the first child is made visible again, matching hideBannerView, which hides only that
     * child; a hidden child alone is enough to act.
     */
    private void showBannerView(final ViewGroup groupView){
        if(null == mGameActivity || null == mGameActivity.get())return;
        // The wrapper bound to the frame's tag is told it is no longer hidden before the views
        // change.
        Object tagid = groupView.getTag();
        if(tagid instanceof  String){
            String placeid =  (String)tagid;
            UpInnerBannerWrapper wrapper = mWrappers.get(placeid);
            if(wrapper != null) {
                wrapper.setHiden(false);
            }
        }
        Activity gameActivity = mGameActivity.get();
        if (groupView != null && mGameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The frame counts as hidden when it is INVISIBLE or GONE, or when its first
                    // child is not VISIBLE. The last case is the state hideBannerView leaves for
                    // 50 ms before the frame itself goes GONE.
                    if (groupView.getVisibility() == View.INVISIBLE || groupView.getVisibility() == View.GONE
                            || (groupView.getChildCount() > 0 && groupView.getChildAt(0).getVisibility() != View.VISIBLE)) {
                        groupView.setVisibility(View.VISIBLE);
                        //子View也处于可见状态
                        if(groupView.getChildCount() > 0){
                            View subv = groupView.getChildAt(0);
                            subv.setVisibility(View.VISIBLE);
                        }
                        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                            LogHelper.d("showBannerView is call invisible:"+groupView.getVisibility());
                        }
                    }
                }
            });
        }
    }

    /***
     * 需要把pos更新一下,重新添加到底部
     * @param view FrameLayout
     */
    private void updateWindowViewToBottom(final View view,final int gravity){
        isUpdatingBottomBannerLayout = true;
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When the activity lacks focus the pass is dropped, not retried; the next show or
                // display schedules a new one.
                try{
                //判断Activity是否位于不是focus的状态下,脱离当前Activity的生命周期了
                if(isAppFocus) {
                    isUpdatingBottomBannerLayout = false;
                    updateBottomViewLayout(view);
                }
                }catch(Throwable t){}
            }
        }, 300);
    }

    /**
     * Moves the bottom window so that its lower edge meets the real screen bottom. It first checks
     * that the screen size matches the orientation stored in MsBaseProxy.sActivityOrentation, and
     * on a mismatch it schedules a retry instead.
     */
    private void updateBottomViewLayout(final View view){
        if (null == mGameActivity || null == mGameActivity.get()) return;
        Activity gameActivity = mGameActivity.get();
        WindowManager windowManager =  (WindowManager) gameActivity.getSystemService(gameActivity.WINDOW_SERVICE);
        Point screenSize = getRealScreenSize(gameActivity);
        //判断当前是否正确的显示方向
        if(MsBaseProxy.sActivityOrentation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            if(screenSize.x > screenSize.y){
                //当前横屏,现在竖屏
                tryToDelayUpdateBottomViewLayout(view);
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.d("updateWindowViewToBottom, Screen is not portrait.");
                }
                return;
            }
        }else if(MsBaseProxy.sActivityOrentation == Configuration.ORIENTATION_LANDSCAPE){
            //横屏
            if(screenSize.x < screenSize.y){
                //当前竖屏,现在横屏
                tryToDelayUpdateBottomViewLayout(view);
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.d("updateWindowViewToBottom, Screen is not landscape.");
                }
                return;
            }
        }
        // The screen matches again, so a later mismatch gets its retries anew.
        mDelayRunnerCount = 0;

        // The navigation bar height only gates this block and appears in the log; the position
        // below uses the full real screen height.
        int navht = getNavBarHeight(gameActivity);
        if(navht >= 0){
            // Gravity is forced to TOP so that y is an offset from the top edge instead of being
            // measured from the bottom.
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//强制顶部定位
            int viewht = view.getHeight();
            // Before the first layout pass getHeight returns 0, so the measured height is tried;
            // if both are 0 the window is left where it is.
            if(0 == viewht){
                viewht = view.getMeasuredHeight();
            }
            if(viewht == 0){
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.d("updateWindowViewToBottom, params.y:" + params.y+", view ht is 0");
                    LogHelper.d("updateWindowViewToBottom, wd:" + screenSize.x +",view wd: "+ view.getWidth());
                }
                return;
            }
            //底部
            params.y = screenSize.y - viewht;
            // Example: on a 1080x2340 portrait screen with a 1000x150 view, y is 2340 - 150 =
            // 2190, and the x below becomes (1080 - 1000) >> 1 = 40. A view wider than the screen
            // has its window width clamped to the screen width.
            if (view.getWidth() > screenSize.x) {
                params.width = screenSize.x;
            }
            //判断参数是否有变化,有再更新
            int[] location = new int[2];
            // The current position on screen is compared with the target, so updateViewLayout runs
            // only when x or y would change.
            view.getLocationOnScreen(location);
            try {
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                    LogHelper.d("updateWindowViewToBottom, location[0]:" + location[0]+", location[1]: "+location[1]);
                }
                //判断x,y是否有变化
                boolean freshLayout = false;
                //计算x新值
                if (view.getWidth() > 0 && screenSize.x > view.getWidth()) {
                    // x is filled in only when the view is narrower than the screen and the value
                    // differs from the current left edge; in every other case params.x stays 0.
                    int x = (screenSize.x - view.getWidth()) >> 1;
                    if(x != location[0]){
                        //x有变化 需要更新
                        location[0] = x;
                        params.x = x;
                        freshLayout = true;
                    }
                }
                if(!freshLayout) {
                    freshLayout = params.y != location[1];
                }
                if(freshLayout) {
                    windowManager.updateViewLayout(view, params);
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("updateWindowViewToBottom ok");
                    }
                }
            }catch(Throwable t){
                t.printStackTrace();
            }
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("updateWindowViewToBottom bottomFrameLayout: "+bottomFrameLayout);
                LogHelper.d("updateWindowViewToBottom, params.y:" + params.y);
                LogHelper.d("updateWindowViewToBottom, wd:" + screenSize.x +",view wd: "+ view.getWidth());
                LogHelper.d("updateWindowViewToBottom, measureht:" + view.getHeight());
                LogHelper.d("updateWindowViewToBottom, location[1]:" + location[1]);
            }
        }
        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("updateWindowViewToBottom, screenHt:" + screenSize.y + ", navht: " + navht);
        }
    }

    /**
     * Returns 0 when the device reports a permanent menu key or a hardware back key. Otherwise it
     * returns the framework dimen for the current orientation and form factor, or 0 when that
     * resource is not found.
     */
    private int getNavBarHeight(final Context c) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if(!hasMenuKey && !hasBackKey) {
            Resources resources = c.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet(c)){
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            }else{
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            if(resourceId > 0){
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Large and xlarge screen layouts count as tablets.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //屏幕方向与预期不符时延迟重试
    private void tryToDelayUpdateBottomViewLayout(final View view){
        // Without focus no retry is scheduled, and the counter is reset so that retries start
        // fresh once a later pass runs with focus.
        if(!isAppFocus){
            isUpdatingBottomBannerLayout = true;
            mDelayRunnerCount = 0;
            return;
        }
        //大于一定次数,暂不处理了
        if(mDelayRunnerCount > 30)return;
        // At most 31 retries follow one another: the counter goes from 0 to 31 and the 32nd call
        // stops at the check above. With 600 ms spacing, a mismatch is retried for about 18.6
        // seconds.
        mDelayRunnerCount++;
        // A pending retry is cancelled first, so this path keeps at most one retry queued.
        if(mDelayRunner != null){
            BaseHelper.removeOnMainThread(mDelayRunner);
            mDelayRunner = null;
        }
        mDelayRunner = new Runnable() {
            @Override
            public void run() {
                try {
                    mDelayRunner = null;
                    updateBottomViewLayout(view);
                }catch (Throwable p){}
            }
        };
        BaseHelper.runOnMainThread(mDelayRunner,600);
    }
    /**
     * The pending orientation retry, kept so that it can be cancelled.
     */
    private Runnable mDelayRunner;
    /**
     * Retries since the screen last matched the orientation; reset on a match or when focus is
     * missing.
     */
    private int mDelayRunnerCount;

    /**
     * Creates the frame for a side once, on the UI thread. The frame is added to the window hidden
     * (GONE) and tagged with the cpPlaceId that asked for it. An existing frame is reused as is
     * and keeps its tag.
     */
    private void createFrameView(final int type, final String cpId){
        if(null == mGameActivity || null == mGameActivity.get())return;
        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
            LogHelper.d("createFrameView  type:"+ type);
        }
        final Activity gameActivity = mGameActivity.get();
        if(type == Banner_Layout_Top){//banner TOP
            if(topFrameLayout == null) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is set before addToWindow so it can be nulled if adding fails;
                        // the finally block then hides the frame only when adding succeeded.
                        topFrameLayout = new FrameLayout(gameActivity);
                        try {
                            addToWindow(topFrameLayout,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            topFrameLayout.setTag(cpId);
                        }catch(Throwable t){
                            topFrameLayout = null;
                            t.printStackTrace();
                        }finally {
                            if(topFrameLayout != null)
                                topFrameLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }else if(type == Banner_Layout_Bottom){//Banner Bottom
            if(bottomFrameLayout == null){
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomFrameLayout = new FrameLayout(gameActivity);
                        try {
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.d("will addAdView bottomview ");
                            }
                            addToWindow(bottomFrameLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            bottomFrameLayout.setTag(cpId);
                        } catch (Throwable t) {
                            LogHelper.d("addAdView bottomview Throwable ：" + t);
                            bottomFrameLayout = null;
                            t.printStackTrace();
                        }finally {
                            if(bottomFrameLayout != null)
                                bottomFrameLayout.setVisibility(View.GONE);
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.d("did addAdView bottomFrameLayout: " + bottomFrameLayout);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Exceptions from addView are not caught here; createFrameView catches them and drops the
     * frame.
     */
    private void addToWindow(View view,int gravity){
        if (null == mGameActivity || null == mGameActivity.get()) return;
        Activity gameActivity = mGameActivity.get();
        if(gameActivity == null)return;
        WindowManager windowManager =  (WindowManager) gameActivity.getSystemService(gameActivity.WINDOW_SERVICE);
        windowManager.addView(view,createWindowParams(gravity));
    }

    /**
     * Builds the window parameters shared by all frames: a wrap-content translucent application
     * panel. FLAG_NOT_FOCUSABLE keeps key input with the game, FLAG_NOT_TOUCH_MODAL passes touches
     * outside the banner to the window below, and FLAG_LAYOUT_IN_SCREEN lets positions be computed
     * against the whole screen.
     */
    private WindowManager.LayoutParams createWindowParams(final int gravity){
        //创建悬浮面板窗口参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = gravity;
        return params;
    }


    /**
     * Receives the wrapper events and ties them to the frames; showBanner sets it on every wrapper
     * it creates.
     */
    private UpInnerBannerWrapper.InnerCallback innerCallback = new UpInnerBannerWrapper.InnerCallback(){

        @Override
        public void onBannerClick(UpInnerBannerWrapper wrapper) {
            // Clicks are reported to Unity with the placement id, whichever side the wrapper is
            // on.
            if(polyProxyCallback != null){
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidClick,GlobalSettings.getInstance().UNITY_Banner_CLICK_LOG+wrapper.cpPlaceId,wrapper.cpPlaceId);
            }
        }

        @Override
        public void onBannerDisplayed(final UpInnerBannerWrapper wrapper) {
            // Only a render that has not been attached yet is handled; showBanner clears the flag
            // when it attaches the view itself.
            if(wrapper.loadedView){
                //显示view到顶层
            }else
                return;
            if(wrapper.type == Banner_Layout_Top && topFrameLayout != null) {
                // A hidden side leaves the view unattached and loadedView still true, so a later
                // showBanner attaches it at once. If anything in the frame has become visible, the
                // hide is forced again.
                if(isHideTopBanner){
                    if(isVisibleOf(topFrameLayout)){
                        hideBanner(Banner_Layout_Top,true);
                    }
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("top banner is hidden, don't to show it, cpid:"+ wrapper.cpPlaceId);
                    }
                    return;//不作处理
                }
                Object tagid = topFrameLayout.getTag();
                // Without a String tag, or with the tag of another placement, the render is left
                // pending with loadedView true. Only a later showBanner for this cpPlaceId can
                // then attach it.
                if(tagid == null || !(tagid instanceof String)){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("onBannerDisplayed not exist tag value at cpid:"+wrapper.cpPlaceId);
                    }
                    return;
                }
                if(!tagid.equals(wrapper.cpPlaceId)){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("onBannerDisplayed don't addAdView tagid"+tagid+" unequals  cpid:"+wrapper.cpPlaceId);
                    }
                    return;
                }
                // loadedView is cleared before attaching, so the check at the end knows the view
                // was placed here.
                wrapper.loadedView = false;
                addAdView(topFrameLayout,wrapper.getBannerView(),Banner_Layout_Top,wrapper.cpPlaceId);
                updateWindowViewToTop(topFrameLayout,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else if (wrapper.type == Banner_Layout_Bottom && bottomFrameLayout != null) {
                if(isHideBottomBanner){
                    if(isVisibleOf(bottomFrameLayout)){
                        hideBanner(Banner_Layout_Bottom,true);
                    }
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("bottom banner is hidden, don't to show it, cpid:"+ wrapper.cpPlaceId);
                    }
                    return;//不作处理
                }
                Object tagid = bottomFrameLayout.getTag();
                if(tagid == null || !(tagid instanceof String)){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("onBannerDisplayed not exist tag value at cpid:"+wrapper.cpPlaceId);
                    }
                    return;
                }
                if(!tagid.equals(wrapper.cpPlaceId)){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("onBannerDisplayed don't addAdView tagid"+tagid+" unequals  cpid:"+wrapper.cpPlaceId);
                    }
                    return;
                }
                wrapper.loadedView = false;
                //将BannerView添加到父容器中
                addAdView(bottomFrameLayout,wrapper.getBannerView(),Banner_Layout_Bottom,wrapper.cpPlaceId);
                //需要把pos更新一下,重新添加到底部
                updateWindowViewToBottom(bottomFrameLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            // Every path that does not attach a view has already returned or left loadedView true,
            // so DidShow is sent only after a view has been attached here.
            if(polyProxyCallback != null && !wrapper.loadedView) {
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidShow, GlobalSettings.getInstance().UNITY_Banner_SHOW_LOG + wrapper.cpPlaceId, wrapper.cpPlaceId);
            }
        }

        @Override
        public boolean existWrapperByPlaceid(String placeid) {
            // Matches by id only, so any wrapper whose cpPlaceId is in the cache passes, not just
            // the cached instance.
            boolean exist = mWrappers != null && placeid != null && mWrappers.get(placeid) != null;
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("exist cpPlaceId:" + placeid + ",exist: " + exist);
            }
            return exist;
        }
    };

    /**
     * 需要把pos更新一下,重新定位到顶部
     * @param view FrameLayout
     */
    private void updateWindowViewToTop(final View view,final int gravity){
        // Posted on the frame itself, 200 ms later; the pass is dropped if the activity lacks
        // focus at that moment.
        isUpdatingTopBannerLayout = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                //判断Activity是否位于不是focus的状态下,脱离当前Activity的生命周期了
                if(isAppFocus) {
                    isUpdatingTopBannerLayout = false;
                    updateTopViewLayout(view);
                }
                }catch(Throwable t){}
            }
        },200);
    }

    /**
     * Returns the full display size including system bars. It uses getRealSize from API 17, and on
     * API 14 to 16 it calls getRawWidth and getRawHeight through reflection. On older releases, or
     * if reflection fails, the point stays 0,0.
     */
    private Point getRealScreenSize(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For 14-16 use reflection to get real size
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Throwable t) {}
        }
        return size;
    }

    /**
     * Notch height used as the top window's y offset in portrait; it is 0 in landscape.
     */
    private int mTopPadding;


    /**
     * Resizes the top window to the screen width and, in portrait, lowers it by the notch height
     * from MsBangsHelper. The notch check is triggered only while MsBangsHelper reports that it
     * has not checked yet.
     */
    private void updateTopViewLayout(final View view){
        if (null == mGameActivity || null == mGameActivity.get()) return;
        Activity gameActivity = mGameActivity.get();
        if(gameActivity == null)return;
        WindowManager windowManager =  (WindowManager) gameActivity.getSystemService(gameActivity.WINDOW_SERVICE);
        Point screenSize = getRealScreenSize(gameActivity);
        int orientation = gameActivity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!MsBangsHelper.isCheckedBangs()) {
                boolean r = MsBangsHelper.hasBangsInStatusBar(gameActivity);
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.d("updateTopViewLayout hasBangsInStatusBar: " + r + ", height: " + MsBangsHelper.getBangsHeight());
                }
            }
            mTopPadding = MsBangsHelper.getBangsHeight();
        }else if(mTopPadding != 0){
            mTopPadding = 0;
        }
        // True whenever the padding is non-zero, whether or not it changed since the last pass, so
        // in portrait on a notched screen every pass updates the layout.
        boolean topPaddingChanged  = (mTopPadding != 0);
        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("updateTopViewLayout mTopPadding: "+mTopPadding+", y: "+screenSize.y);
        }
        //判断当前宽度是否超出屏幕
        if(view.getWidth() > screenSize.x || topPaddingChanged){
            // Example: on a portrait screen 1080 wide with an 80 px notch, the window gets width
            // 1080 and y 80. In landscape, a view 1000 wide on a 2340-wide screen is left alone.
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.width = screenSize.x;
            if(topPaddingChanged){
                params.y = mTopPadding;//重置,修正绘制位置
            }
            try{
                windowManager.updateViewLayout(view,params);
                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    LogHelper.d("updateTopViewLayout ok, topPaddingChanged: "+topPaddingChanged);
                }
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Reports whether anything in the group shows. It returns true if the group or a direct child
     * is VISIBLE; otherwise it descends into hidden child groups that have children. Example: a
     * GONE frame whose GONE child holds a VISIBLE view returns true. Ancestors are not considered.
     */
    private boolean isVisibleOf(ViewGroup viewGroup){
        if(null == viewGroup)return false;
        //当前就是可见的
        if(viewGroup.getVisibility() == View.VISIBLE) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                LogHelper.d("viewGroup isvisible ");
            }
            return true;
        }else{
            int c =  viewGroup.getChildCount();
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("viewGroup child size "+c);
            }
            for(int i=0;i<c;i++){
                View subview = viewGroup.getChildAt(i);
                if(subview.getVisibility() == View.VISIBLE){
                    if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                        LogHelper.d("viewGroup child at "+i+" "+subview.getClass().getSimpleName()+"] is visible");
                    }
                    return true;
                }else{
                    if(subview instanceof ViewGroup){
                        ViewGroup vp = (ViewGroup) subview;
                        int cc = vp.getChildCount();
                        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                            LogHelper.d("viewGroup child2 size "+cc);
                        }
                        if(cc > 0 && isVisibleOf(vp)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets the hide flag for the side and hides its frame when the frame is visible or force is
     * true. Without a frame, only the flag is set and Unity is told the banner will hide, so a
     * view rendered later is not attached.
     */
    private void hideBanner(final int type, final boolean force){
        if(type == Banner_Layout_Top && topFrameLayout != null){
            isHideTopBanner = true;
            boolean shown = topFrameLayout.getVisibility() == View.VISIBLE;
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("hide top Banner, view is shown: " +shown+", force: "+force);
            }
            if(shown || force){
                hideBannerView(topFrameLayout,force);
            }
        }else if(type == Banner_Layout_Bottom && bottomFrameLayout != null){
            isHideBottomBanner = true;
            boolean shown = bottomFrameLayout.getVisibility() == View.VISIBLE;
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("hide bottom Banner, view is shown: " +shown+", force: "+force);
            }
            if(shown || force){
                hideBannerView(bottomFrameLayout,force);
            }
        }else{
            if(type == Banner_Layout_Bottom){
                isHideBottomBanner = true;
                if(polyProxyCallback != null){
                    polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_BOTTOMVIEW__WILL_HIDE,"BottomBanner will be invisible","");
                }
            }else if(type == Banner_Layout_Top){
                isHideTopBanner = true;
                if(polyProxyCallback != null){
                    polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_TOPVIEW_WILL_HIDE,"TopBanner will be invisible","");
                }
            }
            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                LogHelper.d("hideBanner do nothing, maybe the parent view is null.");
            }
        }
    }

    /**
     * @param groupView final FrameLayout
     * @param force 是否强制
     */
    private void hideBannerView(final ViewGroup groupView,final boolean force){
        if(null == mGameActivity || null == mGameActivity.get())return;
        Object tagid = groupView.getTag();
        if(tagid instanceof  String){
            String placeid =  (String)tagid;
            UpInnerBannerWrapper wrapper = mWrappers.get(placeid);
            if(wrapper != null) {
                // The bound wrapper is marked hidden and reloead is called on it. If that leads to
                // a new onDisplayed while the side is hidden, the view is left pending.
                wrapper.setHiden(true);
                //需要重新reload
                wrapper.reloead();
            }
        }
        Activity gameActivity = mGameActivity.get();
        if (groupView != null && gameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first child is hidden, and only if it is VISIBLE. force also acts
                    // on a frame that is not VISIBLE, which onBannerDisplayed relies on when only
                    // a descendant shows.
                    if (groupView.getVisibility() == View.VISIBLE || force) {
                        groupView.clearAnimation();
                        //需要将子View当前的可见性也标记为不可见
                        if(groupView.getChildCount() > 0){
                            View subv = groupView.getChildAt(0);
                            if(subv.getVisibility() == View.VISIBLE){
                                subv.clearAnimation();
                                subv.setVisibility(View.GONE);
                            }
                        }
                        groupView.requestLayout();
                        BaseHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The frame itself goes GONE 50 ms after its child is hidden and a
                                // layout is requested, unless a show came in meanwhile. The hidden
                                // message below is therefore sent before the frame is actually GONE.
                                if(groupView == topFrameLayout ? isHideTopBanner : isHideBottomBanner)
                                    groupView.setVisibility(View.GONE);
                            }
                        }, 50);
                        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                            LogHelper.d("hideBannerView() did set view GONE, force: " + force);
                        }
                        if(polyProxyCallback != null){
                            if(groupView == topFrameLayout) {
                                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_TOPVIEW_HIDDEN, GlobalSettings.getInstance().UNITY_Banner_TOPSHOW_LOG, "");
                                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                    LogHelper.d("TopBanner is invisible:" + groupView.getVisibility());
                                }
                            }else{
                                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_BOTTOMVIEW_HIDDEN,GlobalSettings.getInstance().UNITY_Banner_BOTTOMSHOW_LOG,"");
                                if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                    LogHelper.d("BottomBanner is invisible:" + groupView.getVisibility());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Puts adView into the frame on the UI thread, replacing whatever the frame held, and retags
     * the frame with cpid. If the frame is tagged with cpid (or cpid is null) and already holds
     * adView, nothing is done, so repeated shows do not rebuild the view.
     */
    private void addAdView(final ViewGroup groupView,final View adView,final int type,final String cpid){
        if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
            LogHelper.d("addAdView adView is null:" + (adView == null)+" at cpId:"+cpid);
        }
        if (null == mGameActivity || null == mGameActivity.get()) return;
        if(adView != null && groupView != null){
            Object o = groupView.getTag();
            if(o instanceof String){
                String tagcpid = (String) o;
                if(cpid == null || tagcpid.equals(cpid)){
                    int count = groupView.getChildCount();
                    View v = null;
                    for (int i = 0; i < count; i++) {
                        v = groupView.getChildAt(i);
                        if (v == adView) { //避免重复插入同一个view
                            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()){
                                LogHelper.d("adView is exist in parent view, type:"+ type);
                            }
                            return;
                        }
                    }
                }
            }
        }
        Activity gameActivity = mGameActivity.get();
        if (groupView != null && adView != null && mGameActivity != null) {
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
                   gameActivity.runOnUiThread(new Runnable() { //异步操作
                       @Override
                       public void run() {
                            if(GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                LogHelper.d("addAdView groupView removeAllViews, type:"+ type);
                            }
                            try {
                                // The tag is set before the children change, so onBannerDisplayed
                                // and showBanner compare against the new owner from here on.
                                groupView.setTag(cpid);//设置为当前cpid,关联
                                groupView.removeAllViews();
                                // Attaching makes the frame visible again; the old children,
                                // including one that hideBannerView set GONE, are removed first.
                                if (groupView.getVisibility() == View.INVISIBLE || groupView.getVisibility() == View.GONE) {
                                    groupView.setVisibility(View.VISIBLE);
                                }
                                groupView.addView(adView, lp);
                                groupView.requestLayout();
                                groupView.postInvalidate();
                                if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                                    LogHelper.d("addAdView into groupView type:" + type);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                       }
                   });
        }
    }

    /***
     * 内部类
     */
    private static class UpInnerBannerWrapper extends BannerAd implements BannerAdListener {
        /**
         * Side index, Banner_Layout_Top or Banner_Layout_Bottom, overwritten by each showBanner
         * for this placement.
         */
        int type;
        /**
         * True from onDisplayed until the view is attached by showBanner or onBannerDisplayed,
         * meaning a rendered view is waiting; showBanner may also recompute it from getBannerView
         * when it takes over a frame.
         */
        boolean loadedView;
        /**
         * Used for cache lookups, frame tag comparisons and the Unity messages.
         */
        String cpPlaceId;
        /**
         * Implemented by innerCallback; the wrapper calls it only from its own listener methods.
         */
        protected interface InnerCallback{
            /***
             * 当外层UI被点击
             * @param wrapper 当前包装器
             */
            void onBannerClick(UpInnerBannerWrapper wrapper);

            /***
             * 当UI被绘制完成
             * @param wrapper 当前包装器
             */
            void onBannerDisplayed(UpInnerBannerWrapper wrapper);

            /***
             * 检查该cpPlaceid是否被有效持有
             * @param placeid cpPlaceId
             * @return 返回是否存在
             */
            boolean existWrapperByPlaceid(String placeid);
        }
        InnerCallback callback;
        /***
         * 初始化
         * @param activity 上下文
         * @param cpPlaceId 投放PlaceId
         */
        public UpInnerBannerWrapper(Activity activity, String cpPlaceId) {
            super(activity, cpPlaceId);
            // The wrapper listens to its own ad and forwards events to callback, which showBanner
            // sets right after construction.
            setBannerAdListener(this);
        }

        @Override
        public void onClicked() {
            //广告被单击
            if(callback!=null)callback.onBannerClick(this);
        }

        @Override
        public void onDisplayed() {
            //广告内容渲染完成
            loadedView = true;
            // The callback runs only while the id is cached; otherwise the render is only recorded
            // in loadedView.
            if(callback!=null && callback.existWrapperByPlaceid(cpPlaceId))callback.onBannerDisplayed(this);
        }
    };
}
