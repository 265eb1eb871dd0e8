/** Stand-in for the Billow ads SDK, which can't be had here: a rewarded ad. */
package com.billow.sdk.rewarded;

import com.billow.sdk.BillowFullscreenAd;
import com.billow.sdk.common.callback.AdError;

public class BillowRewardedAd extends BillowFullscreenAd<BillowRewardedAdListener> {

    public BillowRewardedAd() {
        super("REWARDED");
    }

    @Override
    protected void onLoaded(BillowRewardedAdListener listener, double price) {
        listener.onAdLoaded(price);
        listener.onAdCached();
    }

    @Override
    protected void onLoadTimeout(BillowRewardedAdListener listener) {
        listener.onAdLoadTimeout();
    }

    @Override
    protected void onError(BillowRewardedAdListener listener, AdError error, String message) {
        listener.onAdError(error, message);
    }

    @Override
    protected void onShown(BillowRewardedAdListener listener) {
        listener.onAdShown();
    }

    @Override
    protected void onRewarded(BillowRewardedAdListener listener) {
        listener.onAdRewarded();
    }

    @Override
    protected void onClosed(BillowRewardedAdListener listener) {
        listener.onAdClosed();
    }
}
