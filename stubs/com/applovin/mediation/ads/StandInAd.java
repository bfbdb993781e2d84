/**
 * Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): the loading, showing
 * and reporting shared by the stand-in ads. No real ad is fetched; a load succeeds when the device
 * has a connected network, and an ad shows as a plain "Ad" placeholder.
 */
package com.applovin.mediation.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class StandInAd {
    private static final String NETWORK_NAME = "AppLovin stand-in";
    private static final long NETWORK_DELAY_MS = 500;
    private static final int FULL_SCREEN_COLOUR = 0xFF3949AB;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Context context;
    MaxAdListener listener;
    MaxRewardedAdListener rewardedListener;
    MaxAdRevenueListener revenueListener;
    private volatile boolean loading;
    private volatile boolean ready;

    StandInAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    /** Answers on the main thread after a simulated network delay; ignored while a load is pending. */
    void load() {
        if (loading) {
            return;
        }
        loading = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // The only failure is a missing connection, checked when the delay ends; MAX loads
                // can also fail for other reasons, such as no fill.
                if (isNetworkConnected()) {
                    ready = true;
                    loaded(ad(null));
                } else if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new StandInError(-1009, "No network connection"));
                }
            }
        }, NETWORK_DELAY_MS);
    }

    /** Drops a pending load. */
    void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
        loading = false;
    }

    /** Called on a successful load; a banner also shows its placeholder. */
    void loaded(MaxAd ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    boolean isReady() {
        return ready;
    }

    /** Shows a ready ad as a full-screen placeholder dialog on the context. */
    void show(String placement) {
        final MaxAd ad = ad(placement);
        if (!ready) {
            if (listener != null) {
                listener.onAdDisplayFailed(ad, new StandInError(-24, "Ad not ready"));
            }
            return;
        }
        ready = false;
        TextView view = placeholder(context, FULL_SCREEN_COLOUR, ad);
        view.setTextSize(64);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal, even straight after showing, counts as a completed view and
                // grants one reward; MAX grants the reward only after the user has watched enough
                // of the ad.
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoCompleted(ad);
                    rewardedListener.onUserRewarded(ad, new StandInReward("stand-in reward", 1));
                }
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoStarted(ad);
        }
        paid(ad);
    }

    void paid(MaxAd ad) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /** A view showing "Ad" in white on the given colour; a click on it reports onAdClicked. */
    TextView placeholder(Context viewContext, int colour, final MaxAd ad) {
        TextView view = new TextView(viewContext);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
        return view;
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private MaxAd ad(final String placement) {
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getNetworkName() {
                return NETWORK_NAME;
            }

            @Override
            public double getRevenue() {
                // Revenue is always 0, so revenue callbacks never carry an amount, unlike MAX,
                // which reports estimated earnings.
                return 0;
            }

            @Override
            public MaxAdFormat getFormat() {
                return format;
            }

            @Override
            public String getPlacement() {
                return placement;
            }

            @Override
            public String getNetworkPlacement() {
                // Returns the unit id, whereas MAX gives the mediated network's own placement id.
                return adUnitId;
            }
        };
    }

    private static class StandInError implements MaxError {
        private final int code;
        private final String message;

        StandInError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    private static class StandInReward implements MaxReward {
        private final String label;
        private final int amount;

        StandInReward(String label, int amount) {
            this.label = label;
            this.amount = amount;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "MaxReward{label=" + label + ", amount=" + amount + "}";
        }
    }
}
