/** Stand-in for the Billow ads SDK, which can't be had here: an interstitial ad. */
package com.billow.sdk.interstitial;

import com.billow.sdk.BillowFullscreenAd;
import com.billow.sdk.common.callback.AdError;

public class BillowInterstitialAd extends BillowFullscreenAd<BillowInterstitialAdListener> {

    public BillowInterstitialAd() {
        super("INTER");
    }

    @Override
    protected void onLoaded(BillowInterstitialAdListener listener, double price) {
        listener.onAdLoaded(price);
    }

    @Override
    protected void onLoadTimeout(BillowInterstitialAdListener listener) {
        listener.onAdLoadTimeout();
    }

    @Override
    protected void onError(BillowInterstitialAdListener listener, AdError error, String message) {
        listener.onAdError(error, message);
    }

    @Override
    protected void onShown(BillowInterstitialAdListener listener) {
        listener.onAdShown();
    }

    @Override
    protected void onClosed(BillowInterstitialAdListener listener) {
        listener.onAdClosed();
    }
}
