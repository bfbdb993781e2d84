/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): a banner ad view. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private static final int BANNER_COLOUR = 0xFF00897B;
    private final StandInAd ad;
    private TextView placeholder;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new StandInAd(adUnitId, MaxAdFormat.BANNER, context) {
            @Override
            void loaded(MaxAd loadedAd) {
                showPlaceholder(loadedAd);
                super.loaded(loadedAd);
                paid(loadedAd);
            }
        };
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    /**
     * Loads once per call; a MAX banner also refreshes itself on a timer by default, which this
     * one never does.
     */
    public void loadAd() {
        ad.load();
    }

    /** Removes the placeholder, drops a pending load and the listeners. */
    public void destroy() {
        ad.cancel();
        removeView(placeholder);
        placeholder = null;
        ad.listener = null;
        ad.revenueListener = null;
    }

    private void showPlaceholder(MaxAd loadedAd) {
        removeView(placeholder);
        float density = getResources().getDisplayMetrics().density;
        placeholder = ad.placeholder(getContext(), BANNER_COLOUR, loadedAd);
        addView(placeholder, new LayoutParams((int) (320 * density), (int) (50 * density), Gravity.CENTER));
    }
}
