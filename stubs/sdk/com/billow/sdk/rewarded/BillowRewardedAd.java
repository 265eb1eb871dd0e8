/** Stand-in for the Billow ads SDK, which can't be had here: a rewarded ad. */
package com.billow.sdk.rewarded;

import com.billow.sdk.BillowFullscreenAd;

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
    protected void onRewarded(BillowRewardedAdListener listener) {
        listener.onAdRewarded();
    }
}
