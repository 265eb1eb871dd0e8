/** Stand-in for the AppLovin MAX SDK, which can't be had here: the load and show logic shared by MaxInterstitialAd and MaxRewardedAd. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads answer with what AppLovinSdk.setTestLoad set. Listeners are read when a callback runs,
 * since callers replace them between calls; null listeners are skipped.
 */
abstract class MaxFullscreenAd {
    static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile boolean ready;
    private volatile MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setAdListener(MaxAdListener listener) {
        Log.i(TAG, format.getLabel() + " setListener " + adUnitId);
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        Log.i(TAG, format.getLabel() + " setRevenueListener " + adUnitId);
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        Log.i(TAG, format.getLabel() + " isReady " + adUnitId + " " + ready);
        return ready;
    }

    public void loadAd() {
        Log.i(TAG, format.getLabel() + " loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the MAX SDK, which requests an ad over the network, this stub makes no
                // request: the load succeeds or fails with whatever AppLovinSdk.setTestLoad last
                // set, read only when the posted load runs.
                int errorCode = AppLovinSdk.getTestLoadErrorCode();
                if (errorCode == 0) {
                    double revenue = AppLovinSdk.getTestLoadRevenue();
                    Log.i(TAG, format.getLabel() + " onAdLoaded " + adUnitId + " " + revenue);
                    MaxAd ad = new MaxAd(adUnitId, format, revenue);
                    loadedAd = ad;
                    ready = true;
                    MaxAdListener l = listener;
                    if (l != null) {
                        l.onAdLoaded(ad);
                    }
                } else {
                    Log.i(TAG, format.getLabel() + " onAdLoadFailed " + adUnitId + " " + errorCode);
                    ready = false;
                    MaxAdListener l = listener;
                    if (l != null) {
                        l.onAdLoadFailed(adUnitId, new MaxError(errorCode));
                    }
                }
            }
        });
    }

    /**
     * A ready ad stops being ready, then displayed, revenue paid, (rewarded and watched: user
     * rewarded) and hidden are posted in that order. Otherwise only logs.
     */
    public void showAd() {
        if (!ready) {
            Log.i(TAG, format.getLabel() + " showAd " + adUnitId + " not ready");
            return;
        }
        Log.i(TAG, format.getLabel() + " showAd " + adUnitId);
        ready = false;
        final MaxAd ad = loadedAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdDisplayed(ad);
                }
                MaxAdRevenueListener r = revenueListener;
                if (r != null) {
                    r.onAdRevenuePaid(ad);
                }
                // Whether a rewarded ad pays its reward depends here only on
                // AppLovinSdk.setTestWatched, unlike MAX, where it depends on the user actually
                // watching the ad.
                if (format == MaxAdFormat.REWARDED && AppLovinSdk.isTestWatched()) {
                    l = listener;
                    if (l instanceof MaxRewardedAdListener) {
                        ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward(1, "reward"));
                    }
                }
                l = listener;
                if (l != null) {
                    l.onAdHidden(ad);
                }
            }
        });
    }
}
