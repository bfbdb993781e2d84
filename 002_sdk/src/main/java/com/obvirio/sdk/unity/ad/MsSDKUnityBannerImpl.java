/*
 * Shows banner ads in up to two slots, one at the top of the screen and one at the bottom, over a
 * game activity that is held only weakly. Each slot is a FrameLayout added straight to the
 * activity's WindowManager as a panel window. The frame's tag names the placement id that owns the
 * slot. showBanner creates one wrapper per placement and keeps it in mWrappers. When a wrapper
 * reports its view displayed, innerCallback moves that view into the matching frame, but only if
 * the slot is not hidden and its tag matches. Show, hide and remove calls set the isHide flags and
 * change visibility on the UI thread, while delayed layout helpers size and place the windows and
 * run again when focus returns; clicks, shows, hides and removals are reported through
 * polyProxyCallback.
 */
package com.obvirio.sdk.unity.ad;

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
import com.obvirio.sdk.unity.MsBaseProxy;
import com.obvirio.sdk.unity.MsPolyProxy;
import com.obvirio.sdk.unity.MsPolyProxyCallback;
import com.obvirio.sdk.util.BaseHelper;
import com.obvirio.sdk.util.LogHelper;
import com.obvirio.sdk.wrapper.banner.BannerAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls arrive from the caller's thread, and the frame fields are assigned only inside runnables
 * run on the UI thread, so a frame can still be null right after createFrameView returns when it
 * was called from another thread.
 */
public class MsSDKUnityBannerImpl {

    /**
     * Binds one placement to its banner. It listens to its own banner events and forwards them to
     * the owning InnerCallback; showBanner fills cpPlaceId, type and callback right after
     * construction.
     */
    private static class UpInnerBannerWrapper extends MsBannerWrapper implements BannerAdListener {
        /**
         * Implemented only by innerCallback. existWrapperByPlaceid lets the wrapper learn whether
         * it is still registered before it reports a display.
         */
        protected interface InnerCallback {
            void onBannerClick(UpInnerBannerWrapper wrapper);
            void onBannerDisplayed(UpInnerBannerWrapper wrapper);
            boolean existWrapperByPlaceid(String placeid);
        }

        public UpInnerBannerWrapper(Activity context, String placement) {
            super(context, placement);
            // Registering itself here is what routes this wrapper's click and display events to
            // onClicked and onDisplayed below.
            setBannerAdListener(this);
        }

        @Override
        public void onClicked() {
            if ( null != callback) {
                callback.onBannerClick(this);
            }
        }

        @Override
        public void onDisplayed() {
            LogHelper.d("时间2");
            // Set before the registration check, so the view counts as ready even when the forward
            // is skipped; a later showBanner for this placement reads the flag and places the view
            // at once.
            loadedView = true;
            // A wrapper that removeBanner has already taken out of mWrappers fails this check, so
            // its late display events reach nobody.
            if ( null != callback && callback.existWrapperByPlaceid(cpPlaceId) )
                callback.onBannerDisplayed(this);
        }
        /**
         * Key of this wrapper in mWrappers, and the value compared with a frame's tag.
         */
        String cpPlaceId;
        /**
         * Assigned by showBanner after construction; while it is null, clicks and displays are not
         * forwarded.
         */
        InnerCallback callback;
        /**
         * True while a banner view is ready but not yet placed into a frame; cleared each time the
         * view is added to a frame.
         */
        boolean loadedView;
        /**
         * Banner_Layout_Top or Banner_Layout_Bottom, overwritten on every showBanner, so it names
         * the side last asked for.
         */
        int type;
    }

    /**
     * Static, so every instance shares it. The delayed layout runnables do their work only while
     * this is true.
     */
    public static boolean isAppFocus = false;
    /**
     * The two slot values taken by the type arguments and stored in wrapper.type; any other value
     * matches neither slot and most branches then do nothing.
     */
    public static final int Banner_Layout_Top = 0;
    public static final int Banner_Layout_Bottom = 1;

    /**
     * Stores the focus state. On regaining focus it replays any layout update that was skipped
     * while unfocused, then re-applies a requested hide to any frame that still shows something.
     */
    public void onApplicationFocus(boolean hasfocus)
    {
        isAppFocus = hasfocus;
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "onApplicationFocus hasfocus: " + hasfocus);

        if ( isAppFocus )
        {
            // updateWindowViewToBottom sets this flag, and its runnable clears it only when it
            // runs with focus, so a true value here means the update was skipped or is still
            // pending.
            if ( isUpdatingBottomBannerLayout )
            {
                isUpdatingBottomBannerLayout = false;
                // Only a frame whose hide flag is clear is moved; a hidden frame keeps its last
                // window layout until it is shown again.
                if ( null != bottomFrameLayout && !isHideBottomBanner)
                {
                    updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
            }
            // Same replay for the top slot; the delay comes from updateWindowViewToTop.
            if ( isUpdatingTopBannerLayout )
            {
                isUpdatingTopBannerLayout = false;
                if ( null != topFrameLayout && !isHideTopBanner)
                {
                    updateWindowViewToTop(topFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
            }

            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                MsPolyProxy.unityLogi("banner ====>", "topFrameLayout    is hide:" + isHideTopBanner + ", visibility: " + (null == topFrameLayout ? -10000 : topFrameLayout.getVisibility()));
                MsPolyProxy.unityLogi("banner ====>", "bottomFrameLayout is hide:" + isHideBottomBanner + ", visibility: " + (null == bottomFrameLayout ? -10000 : bottomFrameLayout.getVisibility()));
            }

            // The slot was asked to be hidden, but the frame or something inside it may be visible
            // again, so it is checked with isVisibleOf.
            if ( isHideTopBanner && null != topFrameLayout )
            {
                boolean visible = isVisibleOf(topFrameLayout);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    MsPolyProxy.unityLogi("banner ====>", "topFrameLayout visible: " + visible + ", SDK_INT: " + Build.VERSION.SDK_INT);
                }

                // On API 26 and later the hide runs only when something is visible. A frame with
                // children is first made VISIBLE, then hidden with force, which runs the full
                // hideBannerView path again: first child GONE, frame GONE 50 ms later, and a
                // hidden message. Below API 26 hideBanner runs in every case, forced only when
                // visible; unforced, it acts only on a VISIBLE frame.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    if (visible) {
                        int subViewCount = topFrameLayout.getChildCount();
                        if (subViewCount > 0 && topFrameLayout.getVisibility() != View.VISIBLE) {
                            topFrameLayout.setVisibility(View.VISIBLE);
                        }

                        hideBanner(Banner_Layout_Top, true);
                    }
                }
                else
                    hideBanner(Banner_Layout_Top, visible);
            }

            // Mirrors the top-slot handling for the bottom frame.
            if ( isHideBottomBanner && null != bottomFrameLayout )
            {
                boolean visible = isVisibleOf(bottomFrameLayout);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    MsPolyProxy.unityLogi("banner ====>", "bottomFrameLayout visible: " + visible + ", SDK_INT: " + Build.VERSION.SDK_INT);
                }
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    if ( visible ) {
                        int subViewCount = bottomFrameLayout.getChildCount();
                        if ( subViewCount > 0 && bottomFrameLayout.getVisibility() != View.VISIBLE)
                        {
                            bottomFrameLayout.setVisibility(View.VISIBLE);
                        }

                        hideBanner(Banner_Layout_Bottom, true);
                    }
                }
                else
                    hideBanner(Banner_Layout_Bottom, visible);
            }
        }
    }

    /**
     * True when the group itself is VISIBLE or any descendant is VISIBLE, searched depth first; a
     * null group gives false. The visibility of ancestors is not taken into account, so a GONE
     * frame holding a GONE FrameLayout with a VISIBLE ad view inside it still returns true.
     */
    private boolean isVisibleOf(ViewGroup viewGroup)
    {
        if ( null == viewGroup )
            return false;
        if ( viewGroup.getVisibility() == View.VISIBLE ) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "viewGroup isvisible ");
            return true;
        }

        // Reached only when the group itself is not VISIBLE, so its children decide the result.
        int c = viewGroup.getChildCount();
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "viewGroup child size " + c);
        for ( int i = 0; i < c; ++i )
        {
            View subview = viewGroup.getChildAt(i);
            if ( subview.getVisibility() == View.VISIBLE ) {
                if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "viewGroup child at " + i + " " + subview.getClass().getSimpleName()  + "] is visible");
                return true;
            }
            else
            {
                // A child that is not VISIBLE is searched further only when it is a group with at
                // least one child; a plain view that is not visible ends nothing and the loop goes
                // on.
                if ( subview instanceof ViewGroup )
                {
                    ViewGroup vp = (ViewGroup)subview;
                    int cc = vp.getChildCount();
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "viewGroup child2 size " + cc);
                    if ( cc > 0)
                    {
                        if ( isVisibleOf(vp) )
                            return true;
                    }
                }
            }
        }
        // No VISIBLE view was found anywhere in the tree, including the empty-group case.
        return false;
    }

    /**
     * Records that a hide was asked for this slot. hideBanner and removeBanner set it and the show
     * paths clear it; onBannerDisplayed, onApplicationFocus and the delayed GONE in hideBannerView
     * read it.
     */
    private boolean isHideTopBanner;
    private boolean isHideBottomBanner;

    /**
     * Marks a delayed layout update that has not yet run with focus; onApplicationFocus reads it
     * to schedule the update again.
     */
    private boolean isUpdatingTopBannerLayout;
    private boolean isUpdatingBottomBannerLayout;

    /**
     * A weak reference, so this object does not keep the activity alive. Every path that needs the
     * activity returns early once it has been collected. Another activity gets frames and wrappers
     * of its own: the earlier ones are released, and the next showBanner builds them anew.
     */
    public void setGameActivity(Activity activity) {
        // Passing the same activity again keeps the frames and wrappers; only the WeakReference
        // object is replaced.
        if ( null != mGameActivity )
        {
            if ( mGameActivity.get() != activity )
                releaseFramesAndWrappers();
            mGameActivity.clear();
        }
        this.mGameActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Destroys the wrappers, and takes the frames out of the window of the activity they were
     * made for, on the main thread.
     */
    private void releaseFramesAndWrappers() {
        // The frames are copied into a local array before the fields are nulled. The posted
        // runnable can still reach them, while a showBanner that comes in meanwhile sees null and
        // builds new frames.
        final FrameLayout[] frames = {topFrameLayout, bottomFrameLayout};
        topFrameLayout = null;
        bottomFrameLayout = null;
        // Wrappers are destroyed on the calling thread right away; only the window removal is
        // posted.
        for ( UpInnerBannerWrapper wrapper : mWrappers.values() )
            wrapper.destroy();
        mWrappers.clear();
        // Any exception from a frame, such as one that was never attached, is printed and the loop
        // goes on to the other frame.
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for ( FrameLayout frame : frames )
                {
                    if ( null == frame )
                        continue;
                    try
                    {
                        // Children are removed first. removeViewImmediate then takes the frame out
                        // of the window synchronously, through the WindowManager of the frame's
                        // own context, the activity it was built for.
                        frame.removeAllViews();
                        ((WindowManager) frame.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(frame);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared with each wrapper created afterwards, and used for every message sent to the game.
     */
    public void setPolyProxyCallback(MsPolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * updateTopViewLayout overwrites mTopPadding on every run, with the MsBangsHelper height in
     * portrait and zero in landscape, so a value taken over here lasts only until the next top
     * layout update.
     */
    public void setTopBannerTopPadding(int paddingTop)
    {
        if ( mTopPadding != paddingTop )
        {
            // The padding is only taken over on this one device model
            if ( Build.DEVICE.equals("HWEML") && Build.BRAND.equals("HUAWEI") && Build.MODEL.equals("EML-AL00") )
                mTopPadding = paddingTop;
            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "mTopPadding:" + mTopPadding);
        }
    }

    /**
     * Entry point for showing a banner for a placement. Wrappers are keyed by cpPlaceId and
     * created once. Later calls reuse the wrapper and move it to the side the type argument asks
     * for. Nothing happens if the activity has been collected.
     */
    public void showBanner(final String cpPlaceId, int type) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "call showBanner(" + type + ") ");

        // Without a live activity, nothing is created or recorded, not even a wrapper.
        if (null == mGameActivity || mGameActivity.get() == null)
            return;

        UpInnerBannerWrapper bannerWrapper = null;
        if ( mWrappers.containsKey(cpPlaceId) )
        {
            bannerWrapper = mWrappers.get(cpPlaceId);
        }

        if (null == bannerWrapper)
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "create bannerWrapper cpPlaceId:" + cpPlaceId + ", type: " + type);

            // A new wrapper is made against the current activity. It usually falls through to
            // showBanner(type, true) below, and its view is placed later by onBannerDisplayed,
            // which needs the mWrappers entry added here.
            bannerWrapper = new UpInnerBannerWrapper(mGameActivity.get(), cpPlaceId);
            bannerWrapper.setPolyProxyCallback(polyProxyCallback);
            bannerWrapper.cpPlaceId = cpPlaceId;
            bannerWrapper.type = type;
            // Without this callback the wrapper's display events would never reach
            // onBannerDisplayed.
            bannerWrapper.callback = innerCallback;
            mWrappers.put(cpPlaceId, bannerWrapper);
        }
        else
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "showBanner() at cpPlaceId:" + cpPlaceId + ", type: " + type);
            // The reused wrapper switches to the side asked for now; its view goes there the next
            // time it is placed.
            bannerWrapper.type = type;
        }

        // Builds the slot frame if it is missing. Creation is posted to the UI thread, so when it
        // is called from elsewhere the frame may still be null below, and the tag and placement
        // steps then skip that slot.
        createFrameView(type, cpPlaceId);

        // The tag of the frame for the requested side names the placement that currently owns it;
        // it stays null when that frame does not exist yet.
        Object tagcpid = null;
        if (type == Banner_Layout_Top && topFrameLayout != null) {
            tagcpid = topFrameLayout.getTag();
        }
        else if (type == Banner_Layout_Bottom && null != bottomFrameLayout){
            tagcpid = bottomFrameLayout.getTag();
        }

        // A tag naming another placement means a different banner owns the slot. If this wrapper
        // has no pending view, the slot is handed over by retagging, and loadedView then reflects
        // whether the wrapper already holds a banner view. Example: bottom frame tagged "A", then
        // showBanner("B", 1) with B's view created earlier gives the tag "B", loadedView true, and
        // B's view is placed below.
        if ( tagcpid instanceof String)
        {
            String cpid = (String) tagcpid;
            if ( !cpid.equals(cpPlaceId) )
            {
                if ( !bannerWrapper.loadedView )
                {
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "show bannerWrapper from cpid:" + cpid + ", changed to : " + cpPlaceId);

                    // The frame is non-null here because its tag was just read from it.
                    if (type == Banner_Layout_Top )
                        topFrameLayout.setTag(cpPlaceId);
                    else
                        bottomFrameLayout.setTag(cpPlaceId);

                    bannerWrapper.loadedView = (bannerWrapper.getBannerView() != null);
                }
            }
        }

        // A ready view is placed now. The flag is cleared first, so it keeps meaning only a view
        // that is not yet placed.
        if ( bannerWrapper.loadedView )
        {
            bannerWrapper.loadedView = false;
            // Each side clears its hide flag, replaces the frame's content with this view, then
            // schedules the delayed window layout for that side.
            if ( bannerWrapper.type == Banner_Layout_Top  )
            {
                isHideTopBanner = false;
                addAdView(topFrameLayout, bannerWrapper.getBannerView(), Banner_Layout_Top, cpPlaceId);
                updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            else if ( bannerWrapper.type == Banner_Layout_Bottom )
            {
                isHideBottomBanner = false;
                addAdView(bottomFrameLayout, bannerWrapper.getBannerView(), Banner_Layout_Bottom, cpPlaceId);
                updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        }
        else
        {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "call showBanner at cpid:" + cpPlaceId + ", type : " + type);
            // No view is ready yet. The slot's frame is just made visible again, forced so
            // showBannerView runs even when the frame is VISIBLE but its child was set GONE by an
            // earlier hide.
            showBanner(type, true);
        }
    }

    /**
     * Clears the hide flag even when the frame does not exist, so a later onBannerDisplayed can
     * still place the view. Without force it acts only on a frame that is not VISIBLE.
     */
    private void showBanner(final int type, boolean force) {
        if (type == Banner_Layout_Top && null != topFrameLayout)
        {
            isHideTopBanner = false;
            boolean shown = topFrameLayout.getVisibility() == View.VISIBLE;
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "show top Banner, view is shown: " + shown + ", force: " + force);
            if ( !shown || force )
            {
                showBannerView(topFrameLayout);
            }
        }
        else if (type == Banner_Layout_Bottom && null != bottomFrameLayout)
        {
            isHideBottomBanner = false;
            boolean shown = bottomFrameLayout.getVisibility() == View.VISIBLE;
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "show bottom Banner, view is shown: " + shown + ", force: " + force);
            if ( !shown || force )
            {
                showBannerView(bottomFrameLayout);
            }
        }
        else
        {
            // The frame is missing. The cleared flag is the only effect, and a type matching
            // neither slot changes nothing.
            if (type == Banner_Layout_Bottom)
                isHideBottomBanner = false;
            else if (type == Banner_Layout_Top)
                isHideTopBanner = false;

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "showBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * Public hides are always forced, so they run even when the frame is already not VISIBLE.
     */
    public void hideBanner(final int type) {
        if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "call hideBanner(" + type + ") ");
        hideBanner(type, true);
    }

    /**
     * Sets the hide flag for the slot, then hides the frame when it is VISIBLE or force is set.
     * With no frame, the hide is still recorded and a will-hide message goes to the game instead
     * of the hidden message sent by hideBannerView.
     */
    private void hideBanner(final int type, boolean force) {
        if (type == Banner_Layout_Top && null != topFrameLayout)
        {
            isHideTopBanner = true;
            boolean shown = topFrameLayout.getVisibility() == View.VISIBLE;
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "hide top Banner, view is shown: " + shown + ", force: " + force);
            if ( shown || force )
            {
                hideBannerView(topFrameLayout, force);
            }
        }
        else if (type == Banner_Layout_Bottom && null != bottomFrameLayout)
        {
            isHideBottomBanner = true;
            boolean shown = bottomFrameLayout.getVisibility() == View.VISIBLE;
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "hide bottom Banner, view is shown: " + shown + ", force: " + force);
            if ( shown || force )
            {
                hideBannerView(bottomFrameLayout, force);
            }
        }
        else
        {
            if (type == Banner_Layout_Bottom) {
                isHideBottomBanner = true;
                if (null != polyProxyCallback)
                    polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_BOTTOMVIEW__WILL_HIDE, "BottomBanner will be invisible", "");
            }
            else if (type == Banner_Layout_Top) {
                isHideTopBanner = true;
                if (null != polyProxyCallback)
                    polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_TOPVIEW_WILL_HIDE, "TopBanner will be invisible", "");
            }

            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "hideBanner do nothing, maybe the parent view is null.");
        }
    }

    /**
     * The wrapper lookup, destroy and slot clearing run in a runnable posted to the main thread.
     * The outcome is reported as Function_Banner_DidRemove with a success or failure text followed
     * by the id, and the id itself as the last argument.
     */
    public void removeBanner(final String cpPlaceId) {
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "will removeBanner cpPlaceId:" + cpPlaceId);

        if ( null == mWrappers )
        {
            if (null != polyProxyCallback)
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidRemove, GlobalSettings.UNITY_Banner_REMOVE_FAIL_LOG  + cpPlaceId, cpPlaceId);
            return;
        }
        // Removing the entry before destroy means existWrapperByPlaceid returns false for this id
        // from now on, so later display events from this wrapper are dropped.
        BaseHelper.runOnMainThread((new Runnable() {
            @Override
            public void run() {
                UpInnerBannerWrapper bannerWrapper = null;
                if ( mWrappers.containsKey(cpPlaceId) )
                {
                    bannerWrapper = mWrappers.remove(cpPlaceId);

                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "did removeBanner :" + (null != bannerWrapper));
                }

                if ( null != bannerWrapper)
                {
                    // The slot of the wrapper's last type is marked hidden and emptied, whatever
                    // placement its tag names. The hide flag keeps onBannerDisplayed from placing
                    // any view there until a showBanner for that side clears it.
                    bannerWrapper.destroy();
                    if (bannerWrapper.type == Banner_Layout_Top) {
                        isHideTopBanner = true;
                        removeAdViewFrom(topFrameLayout);
                    }
                    else if (bannerWrapper.type == Banner_Layout_Bottom) {
                        isHideBottomBanner = true;
                        removeAdViewFrom(bottomFrameLayout);
                    }

                    if (null != polyProxyCallback)
                        polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidRemove, GlobalSettings.UNITY_Banner_REMOVE_SUCCESS_LOG + cpPlaceId, cpPlaceId);

                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        LogHelper.d("removeBanner() success");
                }
                else
                {
                    // An unknown or already removed id is reported as a failed removal.
                    if (null != polyProxyCallback)
                        polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidRemove, GlobalSettings.UNITY_Banner_REMOVE_FAIL_LOG  + cpPlaceId, cpPlaceId);
                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        LogHelper.d("removeBanner() fail, bannerWrapper is null.");
                }
            }
        }));
    }

    /**
     * Empties a frame and turns it GONE while leaving it attached to the window with its tag
     * unchanged. Nothing happens for a null frame or a collected activity.
     */
    private void removeAdViewFrom(final ViewGroup groupView) {
        if ( null != groupView && null != mGameActivity )
        {
            Activity gameActivity = mGameActivity.get();
            if ( null == gameActivity)
                return;

            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "removeAdViewFrom getChildCount:" + groupView.getChildCount());
                        // Animation and background are cleared before the children are removed;
                        // setBackground exists only from API 16, hence the version check.
                        groupView.clearAnimation();
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
                        {
                            groupView.setBackground(null);
                        }

                        groupView.removeAllViews();
                        groupView.requestLayout();
                        // The frame turns GONE 50 ms after the relayout request. Any exception
                        // raised while the work is being set up is printed and swallowed.
                        BaseHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                groupView.setVisibility(View.GONE);
                                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                    MsPolyProxy.unityLogi("banner ====>", "removeAdViewFrom did setVisibility(GONE) ");
                            }
                        }, 50);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Marks the tag owner's wrapper hidden with setHiden, then on the UI thread hides the first
     * child at once and the frame itself 50 ms later, but only if the hide is still wanted by
     * then.
     */
    private void hideBannerView(final ViewGroup groupView, final boolean force) {
        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        // The frame's tag names the wrapper that is told it is hidden; a tag with no wrapper in
        // mWrappers is skipped.
        Object tagid = groupView.getTag();
        if ( tagid instanceof String )
        {
            String placeid = (String) tagid;
            UpInnerBannerWrapper wrapper = mWrappers.get(placeid);
            if ( null != wrapper )
                wrapper.setHiden(true);
        }

        Activity gameActivity = mGameActivity.get();
        if (null == groupView || gameActivity == null)
            return;

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the UI thread, because the visibility may have changed between
                // posting and running.
                if (groupView.getVisibility() == View.VISIBLE || force) {

                    groupView.clearAnimation();
                    // Only child 0 is touched; addAdView keeps a single child in each frame.
                    if (groupView.getChildCount() > 0) {
                        View subv = groupView.getChildAt(0);
                        if (subv.getVisibility() == View.VISIBLE) {
                            subv.clearAnimation();
                            subv.setVisibility(View.GONE);
                        }
                    }

                    groupView.requestLayout();
                    // Same 50 ms delay as in removeAdViewFrom before the frame is set GONE.
                    BaseHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A show asked for in the meantime keeps the frame.
                            if (groupView == topFrameLayout ? isHideTopBanner : isHideBottomBanner)
                                groupView.setVisibility(View.GONE);
                        }
                    }, 50);
                    if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "hideBannerView() did set view GONE, force: " + force);

                    // The hidden message is sent right after the GONE is scheduled, not after it
                    // takes effect, so the visibility logged next can still read VISIBLE.
                    if (polyProxyCallback != null) {
                        if (groupView == topFrameLayout) {
                            polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_TOPVIEW_HIDDEN, GlobalSettings.UNITY_Banner_TOPSHOW_LOG, "");
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "TopBanner is invisible:" + groupView.getVisibility());
                        } else {
                            polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_BOTTOMVIEW_HIDDEN, GlobalSettings.UNITY_Banner_BOTTOMSHOW_LOG, "");
                            if (GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "BottomBanner is invisible:" + groupView.getVisibility());
                        }
                    }
                }
            }
        });
    }

    /**
     * Reverses hideBannerView. It acts only when the container or its first child is INVISIBLE or
     * GONE, and then makes both the container and its first child VISIBLE.
     */
    private void showBannerView(final ViewGroup groupView) {

        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        // The tag owner's wrapper is told it is no longer hidden before any visibility changes.
        Object tagid = groupView.getTag();
        if ( tagid instanceof String )
        {
            String placeid = (String) tagid;
            UpInnerBannerWrapper wrapper = mWrappers.get(placeid);
            if ( null != wrapper )
                wrapper.setHiden(false);
        }

        Activity gameActivity = mGameActivity.get();
        if (null == groupView || mGameActivity == null)
            return;

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: a frame left VISIBLE whose child was set GONE by hideBannerView,
                // because a show cancelled the delayed GONE, still matches the third test and is
                // shown again.
                if (groupView.getVisibility() == View.INVISIBLE ||
                        groupView.getVisibility() == View.GONE ||
                        (groupView.getChildCount() > 0 && groupView.getChildAt(0).getVisibility() != View.VISIBLE)) {
                    groupView.setVisibility(View.VISIBLE);
                    if (groupView.getChildCount() > 0) {
                        groupView.getChildAt(0).setVisibility(View.VISIBLE);
                    }

                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "showBannerView is call invisible:" + groupView.getVisibility());
                }
            }
        });
    }

    /**
     * Replaces the frame's content with adView, centered with wrap-content size, unless adView is
     * already its child and the tag matches cpid, or cpid is null. The tag is set to cpid inside
     * the runnable, so slot ownership follows the view that was placed.
     */
    private void addAdView(final ViewGroup groupView, final View adView, final int type, final String cpid) {
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "addAdView adView is null:" + (null == adView) + " at cpId:" + cpid);

        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        if ( null != adView && null != groupView )
        {
            Object o = groupView.getTag();
            if ( o instanceof String )
            {
                String tagcpid = (String) o;
                // This duplicate check applies only when the slot already belongs to cpid; a frame
                // tagged with another placement always gets its content replaced.
                if ( null == cpid || tagcpid.equals(cpid) )
                {
                    int count = groupView.getChildCount();
                    for (int i = 0; i < count; ++i)
                    {
                        View v = groupView.getChildAt(i);
                        if ( v == adView )
                        {
                            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "adView is exist in parent view, type:" + type);
                            return;
                        }
                    }
                }
            }
        }

        Activity gameActivity = mGameActivity.get();
        if (null == groupView || null == adView || null == mGameActivity)
            return;

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "addAdView groupView removeAllViews, type:" + type);
                try
                {
                    // The tag is set before the old content goes, so the frame names its new owner
                    // even if addView then throws.
                    groupView.setTag(cpid);
                    groupView.removeAllViews();

                    // A hidden frame is made VISIBLE; a frame that is already VISIBLE keeps its
                    // visibility.
                    if (groupView.getVisibility() == View.INVISIBLE ||
                            groupView.getVisibility() == View.GONE) {
                        groupView.setVisibility(View.VISIBLE);
                    }
                    // The frame is emptied first, so it only ever holds this one ad view, which
                    // hideBannerView and showBannerView reach as child 0.
                    groupView.addView(adView, lp);
                    groupView.requestLayout();
                    groupView.postInvalidate();

                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "addAdView into groupView type:" + type);

                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates each slot frame once, on the UI thread. It attaches the frame to the window with the
     * slot's gravity, tags it with cpId and leaves it GONE. When attaching fails the field is set
     * back to null, so the next call tries again.
     */
    private void createFrameView(final int type, final String cpId) {
        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "createFrameView  type:" + type);

        final Activity gameActivity = mGameActivity.get();
        if (type == Banner_Layout_Top)
        {
            // An existing frame is kept as it is, tag included; showBanner handles the tag change.
            if ( null == topFrameLayout)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topFrameLayout = new FrameLayout(gameActivity);
                        try
                        {
                            addToWindow(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            topFrameLayout.setTag(cpId);
                        }
                        catch (Throwable e)
                        {
                            // A frame that could not be attached is dropped so it is never used.
                            topFrameLayout = null;
                            e.printStackTrace();
                        }
                        finally {
                            // Runs on success too, so a new frame stays GONE until addAdView or
                            // showBannerView makes it VISIBLE.
                            if ( null != topFrameLayout )
                                topFrameLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        else if (type == Banner_Layout_Bottom)
        {
            // Same creation steps for the bottom slot, with extra logging and BOTTOM gravity.
            if ( null == bottomFrameLayout)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomFrameLayout = new FrameLayout(gameActivity);

                        try
                        {
                            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "will addAdView bottomview ");

                            addToWindow(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            bottomFrameLayout.setTag(cpId);

                            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "did addAdView bottomview ");
                        }
                        catch (Throwable e)
                        {
                            MsPolyProxy.unityLogi("banner ====>", "addAdView bottomview Throwable ：" + e);
                            bottomFrameLayout = null;
                            e.printStackTrace();
                        }
                        finally {
                            if (null != bottomFrameLayout)
                                bottomFrameLayout.setVisibility(View.GONE);

                            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                                MsPolyProxy.unityLogi("banner ====>", "did addAdView bottomFrameLayout: " + bottomFrameLayout);
                        }
                    }
                });

            }
        }
    }

    /**
     * Adds the view as a separate window through the activity's WindowManager. Exceptions from
     * addView reach the caller, where createFrameView catches them.
     */
    private void addToWindow(View view, int gravity){

        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        final Activity gameActivity = mGameActivity.get();
        if ( gameActivity == null)
            return;
        WindowManager windowManager = (WindowManager) gameActivity
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = createWindowParams(gravity);
        windowManager.addView(view, params);
    }

    /**
     * True when the activity window's attributes carry FLAG_FULLSCREEN.
     */
    private boolean isFullScreen(Activity activity){
        if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the full display size from getRealSize on API 17 and later, which keeps the screen
     * area taken by system bars in the result. On API 14 to 16 it calls getRawWidth and
     * getRawHeight through reflection. A failure or an older API leaves the point at (0, 0).
     */
    private Point getRealScreenSize(Context context) {
        int rawWidth = 0;
        int rawHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                rawWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                rawHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                size.x = rawWidth;
                size.y = rawHeight;
            } catch (Throwable e) {
            }
        }
        return size;
    }

    /**
     * Returns 0 when the device has a permanent menu key or a back key. Otherwise it returns the
     * navigation bar dimension from the platform resources, or 0 if none is found. On a phone in
     * landscape it reads navigation_bar_width. In updateBottomViewLayout the value reaches only
     * the log line; it does not affect where the window goes.
     */
    private int getNavBarHeight(Context c) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(c)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            // No hardware menu or back key, so read the navigation bar dimension.
            Resources resources = c.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            boolean isTablet = isTablet(c);
            if (isTablet) {
                resourceId = resources.getIdentifier(orientation
                        == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
                        : "navigation_bar_height_landscape", "dimen", "android");
            }
            else {
                resourceId = resources.getIdentifier(orientation
                        == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
                        : "navigation_bar_width", "dimen", "android");
            }
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * True for screen size classes large and above, compared by ordering within
     * SCREENLAYOUT_SIZE_MASK.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Marks a top layout update as pending and runs it on the view's queue 200 ms later. Without
     * focus, the runnable leaves the flag set so onApplicationFocus schedules it again. Exceptions
     * during the update are swallowed.
     */
    private void updateWindowViewToTop(final View view, int windowBottom) {
        isUpdatingTopBannerLayout = true;
        int delay = 200;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if ( isAppFocus )
                    {
                        isUpdatingTopBannerLayout = false;
                        updateTopViewLayout(view);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }, delay);
    }

    /**
     * Same scheme for the bottom slot, with a 300 ms delay, posted through BaseHelper to the main
     * thread instead of the view.
     */
    private void updateWindowViewToBottom(final View view, int windowBottom) {
        isUpdatingBottomBannerLayout = true;
        int delay = 300;
        BaseHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if ( isAppFocus )
                    {
                        isUpdatingBottomBannerLayout = false;
                        updateBottomViewLayout(view);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }, delay);
    }

    /**
     * Vertical offset in pixels applied to the top window. It is rewritten on each top layout
     * update, and setTopBannerTopPadding writes it too.
     */
    private int mTopPadding;
    /**
     * Resizes or offsets the top window. In portrait the offset is MsBangsHelper's height; in
     * landscape it is zero.
     */
    private void updateTopViewLayout(View view) {

        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        Activity gameActivity = mGameActivity.get();
        if ( null == gameActivity)
            return;

        WindowManager windowManager = (WindowManager) gameActivity
                .getSystemService(Context.WINDOW_SERVICE);
        Point screenpoint = getRealScreenSize(gameActivity);

        int orientation = gameActivity.getResources().getConfiguration().orientation;
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            // MsBangsHelper is asked to check once; after that the stored height is read directly.
            if ( !MsBangsHelper.isCheckedBangs() )
            {
                boolean r = MsBangsHelper.hasBangsInStatusBar(gameActivity);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "updateTopViewLayout hasBangsInStatusBar: " + r + ", height: " + MsBangsHelper.getBangsHeight());
            }
            mTopPadding = MsBangsHelper.getBangsHeight();
        }
        else
        {
            if ( mTopPadding != 0 )
                mTopPadding = 0;
        }

        // True whenever the padding is non-zero, whether or not it differs from the last update.
        boolean topPaddingChanged = (mTopPadding != 0);
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "updateTopViewLayout mTopPadding: " + mTopPadding + ", y: " + screenpoint.y);

        // The window is updated only when the view is wider than the screen or there is a padding
        // to apply; otherwise it keeps the params it already has. Example: screen 1080 wide and
        // padding 80 give width 1080 and y 80, so with TOP gravity the window sits 80 px below the
        // top edge.
        if ( view.getWidth() > screenpoint.x || topPaddingChanged )
        {
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.width = screenpoint.x;

            if ( topPaddingChanged )
            {
                params.y = mTopPadding;
            }

            try
            {
                windowManager.updateViewLayout(view, params);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "updateTopViewLayout ok, topPaddingChanged: " + topPaddingChanged);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "updateTopViewLayout, screen:" + screenpoint.x + ", view wd: " + view.getWidth());
    }

    /**
     * mDelayRunnerCount counts the orientation retries in a row; mDelayRunner is the one retry
     * currently queued, or null when none is.
     */
    private int mDelayRunnerCount;
    private Runnable mDelayRunner;

    /**
     * Retries the bottom layout every 600 ms while the screen orientation lags behind the
     * activity. Only one retry is ever pending, and it is capped at 31 attempts (the count runs
     * 0..30 before the check stops it). The count is reset when focus is lost and once the
     * orientation matches again.
     */
    private void tryToDelayUpdateBottomViewLayout(final View view) {
        // Without focus no retry is queued; the pending flag lets onApplicationFocus start over
        // through updateWindowViewToBottom.
        if (!isAppFocus) {
            isUpdatingBottomBannerLayout = true;
            mDelayRunnerCount = 0;
            return;
        }

        if (mDelayRunnerCount > 30)
            return;

        ++mDelayRunnerCount;
        // An earlier queued retry is removed, so at most one retry runs at a time.
        if ( null != mDelayRunner )
        {
            BaseHelper.removeOnMainThread(mDelayRunner);
            mDelayRunner = null;
        }

        mDelayRunner = (new Runnable() {
            @Override
            public void run() {
                try
                {
                    mDelayRunner = null;
                    updateBottomViewLayout(view);
                }
                catch (Throwable e)
                {
                }
            }
        });
        BaseHelper.runOnMainThread(mDelayRunner, 600);
    }

    /**
     * Places the bottom window flush with the bottom of the full display. If the real screen's
     * aspect disagrees with MsBaseProxy.sActivityOrentation, it retries later instead. Example:
     * screen 1080x1920 and view 728x150 give y 1770 and a computed x of 176.
     */
    private void updateBottomViewLayout(View view) {

        if ( null == mGameActivity || mGameActivity.get() == null)
            return;

        Activity gameActivity = mGameActivity.get();
        WindowManager windowManager = (WindowManager) gameActivity
                .getSystemService(Context.WINDOW_SERVICE);
        Point screenpoint = getRealScreenSize(gameActivity);
        // The orientation recorded for the activity is compared with the real screen's shape,
        // wider than tall or taller than wide.
        if ( MsBaseProxy.sActivityOrentation == Configuration.ORIENTATION_PORTRAIT )
        {
            if (screenpoint.x > screenpoint.y) {
                // The screen has not rotated to the activity orientation yet; retry later
                tryToDelayUpdateBottomViewLayout(view);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, Screen is not portrait.");
                return;
            }
        }
        else if ( MsBaseProxy.sActivityOrentation == Configuration.ORIENTATION_LANDSCAPE )
        {
            if (screenpoint.x < screenpoint.y) {
                tryToDelayUpdateBottomViewLayout(view);
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                    MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, Screen is not landscape.");
                return;
            }
        }
        // The screen matches the activity orientation, so the retry count starts over.
        mDelayRunnerCount = 0;

        int navht = getNavBarHeight(gameActivity);
        if (navht >= 0) {
            // TOP gravity is used even for the bottom slot, so params.y counts down from the top
            // of the screen.
            WindowManager.LayoutParams params = createWindowParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            int measureht = view.getHeight();
            // Before the first layout getHeight is 0, so the measured height is tried next. If
            // that is also 0, the method returns without placing the window and without queuing a
            // retry.
            if (0 == measureht) {
                measureht = view.getMeasuredHeight();
            }

            if (measureht == 0) {
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, params.y:" + params.y + ", view ht is 0");
                    MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, wd:" + screenpoint.x + ",view wd: " + view.getWidth());
                }
                return;
            }


            // Putting the window's top at screen height minus view height puts its bottom edge on
            // the bottom of the display.
            params.y = screenpoint.y - measureht;

            // A view wider than the screen is limited to the screen width; a narrower one keeps
            // WRAP_CONTENT.
            if ( view.getWidth() > screenpoint.x )
            {
                params.width = screenpoint.x;
            }

            int[] location = new int[2];
            // The view's current place on screen is compared with the target, so the window is
            // updated only when it would actually move.
            view.getLocationOnScreen(location);
            try {
                if ( GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                    MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, location[0]:" + location[0] + ", location[1]: " + location[1]);
                }
                boolean freshLayout = false;

                if ( view.getWidth() > 0 && screenpoint.x > view.getWidth()) {
                    // Half of the free width, through a right shift: (1080 - 728) >> 1 gives 176.
                    int x = (screenpoint.x - view.getWidth()) >> 1;
                    if ( x != location[0] ) {
                        location[0] = x;
                        params.x = location[0];
                        freshLayout = true;
                    }
                }

                if ( !freshLayout ) {
                    // Without a horizontal change, an update is needed only when the current top
                    // differs from the target y.
                    freshLayout = (params.y != location[1]);
                }

                if ( freshLayout )
                {
                    windowManager.updateViewLayout(view, params);
                    if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                        MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom ok");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            {
                MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom bottomFrameLayout: " + bottomFrameLayout);
                MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, params.y:" + params.y);
                MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, wd:" + screenpoint.x + ",view wd: " + view.getWidth());
                MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, measureht:" + view.getHeight());
                MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, location[1]:" + location[1]);
            }
        }

        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
            MsPolyProxy.unityLogi("banner ====>", "updateWindowViewToBottom, screenHt:" + screenpoint.y + ", navht: " + navht);

        // This block only logs; the placement id is read from the frame's tag for the log line.
        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
        {
            String placeid = null;
            Object tagid = view.getTag();
            if (tagid instanceof String) {
                placeid = (String) tagid;
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            LogHelper.d(placeid + "updateBottomViewLayout(),screenHeight: " + screenpoint.y + ", top: " + location[1]);
        }
    }

    /**
     * Builds params for a banner window of wrap-content size with a translucent format and a panel
     * window type, placed by the given gravity.
     */
    private android.view.WindowManager.LayoutParams createWindowParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Not focusable, so keys and input focus stay with the activity window; not touch modal,
        // so touches outside the banner reach the windows behind it; layout in screen, so
        // positions are taken against the whole screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = gravity;
        return params;
    }

    /**
     * Created by createFrameView on the UI thread and set to null by releaseFramesAndWrappers;
     * while it exists its tag is the placement id that owns the slot.
     */
    private FrameLayout topFrameLayout;
    private FrameLayout bottomFrameLayout;
    /**
     * Replaced by setGameActivity; the methods that need the activity return early while this is
     * null or has been collected.
     */
    private WeakReference<Activity> mGameActivity;
    private MsPolyProxyCallback polyProxyCallback;
    /**
     * One entry per placement id. It is read and changed both on the caller's thread and inside
     * runnables on the main thread.
     */
    private final Map<String, UpInnerBannerWrapper> mWrappers = new ConcurrentHashMap<String, UpInnerBannerWrapper>(2);

    /**
     * Turns wrapper events into slot changes and messages to the game.
     */
    private UpInnerBannerWrapper.InnerCallback innerCallback = new UpInnerBannerWrapper.InnerCallback() {
        @Override
        public void onBannerClick(UpInnerBannerWrapper wrapper) {
            if (null != polyProxyCallback)
                polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidClick, GlobalSettings.UNITY_Banner_CLICK_LOG + wrapper.cpPlaceId, wrapper.cpPlaceId);
        }

        @Override
        public void onBannerDisplayed(UpInnerBannerWrapper wrapper) {
            // Acts only while the wrapper holds a view that is not yet placed; onDisplayed sets
            // that flag just before calling here.
            if ( wrapper.loadedView )
            {
                if ( wrapper.type == Banner_Layout_Top && null != topFrameLayout)
                {
                    // A hide request takes priority: the view is not placed, and loadedView stays
                    // true so the next showBanner places it right away. Anything still visible in
                    // the frame is hidden again with force.
                    if ( isHideTopBanner )
                    {
                        if ( isVisibleOf(topFrameLayout) )
                        {
                            hideBanner(Banner_Layout_Top, true);
                        }
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "top banner is hidden, don't to show it, cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    // A frame without a String tag is not yet tagged by its runnable, so nothing
                    // is placed.
                    Object tagid = topFrameLayout.getTag();
                    if ( null == tagid || !(tagid instanceof String) )
                    {
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    // Another placement owns this slot; the view stays pending until a showBanner
                    // hands the slot over.
                    if ( !tagid.equals(wrapper.cpPlaceId) )
                    {
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + tagid + " unequals  cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    // Cleared before the view is added, which also tells the check at the end that
                    // the view was placed in this call.
                    wrapper.loadedView = false;
                    addAdView(topFrameLayout, wrapper.getBannerView(), Banner_Layout_Top, wrapper.cpPlaceId);
                    updateWindowViewToTop(topFrameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                }
                else if ( wrapper.type == Banner_Layout_Bottom && null != bottomFrameLayout)
                {
                    // Same checks and placement for the bottom slot.
                    if ( isHideBottomBanner )
                    {
                        if ( isVisibleOf(bottomFrameLayout) )
                        {
                            hideBanner(Banner_Layout_Bottom, true);
                        }
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "bottom banner is hidden, don't to show it, cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    Object tagid = bottomFrameLayout.getTag();
                    if ( null == tagid || !(tagid instanceof String) )
                    {
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "onBannerDisplayed not exist tag value at cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    if ( !tagid.equals(wrapper.cpPlaceId) )
                    {
                        if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                            MsPolyProxy.unityLogi("banner ====>", "onBannerDisplayed don't addAdView tagid" + tagid + " unequals  cpid:" + wrapper.cpPlaceId );
                        return;
                    }

                    wrapper.loadedView = false;
                    addAdView(bottomFrameLayout, wrapper.getBannerView(), Banner_Layout_Bottom, wrapper.cpPlaceId);
                    updateWindowViewToBottom(bottomFrameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }

                // The show message goes out only when a view was placed in this call. A hidden
                // slot, a missing frame, a mismatched tag or an unknown type all leave loadedView
                // true and send nothing.
                if ( null != polyProxyCallback && !wrapper.loadedView) {

                    polyProxyCallback.invokeUnitySendMessage(GlobalSettings.Function_Banner_DidShow, GlobalSettings.UNITY_Banner_SHOW_LOG + wrapper.cpPlaceId, wrapper.cpPlaceId);
                }
            }
        }

        @Override
        public boolean existWrapperByPlaceid(String placeid) {
            // True only for a non-null id that still has an entry, so wrappers removed by
            // removeBanner or releaseFramesAndWrappers report false.
            boolean exist = (null != mWrappers && null != placeid && null != mWrappers.get(placeid));

            if ( GlobalSettings.getInstance().getADS_RELEASE_LOG())
                MsPolyProxy.unityLogi("banner ====>", "exist cpPlaceId:" + placeid + ",exist: " + exist);

            return exist;
        }
    };
}
