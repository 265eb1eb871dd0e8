/** Stand-in for the Billow ads SDK, which can't be had here: callbacks of a rewarded ad. */
package com.billow.sdk.rewarded;

import com.billow.sdk.common.callback.AdError;

public interface BillowRewardedAdListener {
    void onAdLoaded(double price);

    void onAdCached();

    void onAdShown();

    void onAdRewarded();

    void onAdClosed();

    void onAdLoadTimeout();

    void onAdError(AdError adError, String message);

    void onAdClicked();
}
