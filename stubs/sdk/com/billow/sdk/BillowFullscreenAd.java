/** Stand-in for the Billow ads SDK, which can't be had here: the load and show logic shared by BillowRewardedAd and BillowInterstitialAd. */
package com.billow.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.billow.sdk.common.callback.AdError;

/**
 * Loads answer with what BillowSdk.setTestLoad set. The listener is read when a callback runs;
 * a destroyed ad drops its loads, and later ones.
 */
public abstract class BillowFullscreenAd<L extends BillowAdListener> {
    private final String kind;
    private volatile String adId;
    private volatile L listener;
    private volatile boolean ready;
    private volatile boolean destroyed;

    protected BillowFullscreenAd(String kind) {
        this.kind = kind;
    }

    protected void onLoaded(L listener, double price) {
        listener.onAdLoaded(price);
    }

    /**
     * Called between onAdShown and onAdClosed when BillowSdk.setTestWatched left it watched; only
     * rewarded ads have something to say here.
     */
    protected void onRewarded(L listener) {
    }

    public void loadAd(final String adId, L listener) {
        Log.i(BillowSdk.TAG, kind + " loadAd " + adId);
        this.adId = adId;
        this.listener = destroyed ? null : listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                L l = BillowFullscreenAd.this.listener;
                if (l == null) {
                    Log.i(BillowSdk.TAG, kind + " load dropped " + adId);
                    return;
                }
                int errorCode = BillowSdk.testErrorCode;
                if (errorCode == 0) {
                    double price = BillowSdk.testPrice;
                    Log.i(BillowSdk.TAG, kind + " onAdLoaded " + adId + " " + price);
                    ready = true;
                    onLoaded(l, price);
                } else if (errorCode < 0) {
                    Log.i(BillowSdk.TAG, kind + " onAdLoadTimeout " + adId);
                    ready = false;
                    l.onAdLoadTimeout();
                } else {
                    Log.i(BillowSdk.TAG, kind + " onAdError " + adId + " " + errorCode);
                    ready = false;
                    l.onAdError(new AdError(errorCode), "load error " + errorCode);
                }
            }
        });
    }

    public boolean isReady() {
        Log.i(BillowSdk.TAG, kind + " isReady " + adId + " " + ready);
        return ready;
    }

    /**
     * A ready ad stops being ready, then shown, (rewarded: rewarded) and closed are posted in
     * that order. Otherwise only logs.
     */
    public void showAd(Activity activity) {
        if (!ready) {
            Log.i(BillowSdk.TAG, kind + " showAd " + adId + " not ready");
            return;
        }
        Log.i(BillowSdk.TAG, kind + " showAd " + adId);
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                L l = listener;
                if (l != null) {
                    l.onAdShown();
                }
                l = listener;
                if (l != null && BillowSdk.testWatched) {
                    onRewarded(l);
                }
                l = listener;
                if (l != null) {
                    l.onAdClosed();
                }
            }
        });
    }

    public void destroy() {
        Log.i(BillowSdk.TAG, kind + " destroy " + adId);
        ready = false;
        listener = null;
        destroyed = true;
    }
}
