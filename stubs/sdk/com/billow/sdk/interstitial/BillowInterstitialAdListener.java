/** Stand-in for the Billow ads SDK, which can't be had here: callbacks of an interstitial ad. */
package com.billow.sdk.interstitial;

import com.billow.sdk.common.callback.AdError;

public interface BillowInterstitialAdListener {
    void onAdLoaded(double price);

    void onAdShown();

    void onAdClosed();

    void onAdLoadTimeout();

    void onAdError(AdError adError, String message);

    void onAdClicked();
}
