/** Stand-in for the Billow ads SDK, which can't be had here: an interstitial ad. */
package com.billow.sdk.interstitial;

import com.billow.sdk.BillowFullscreenAd;

public class BillowInterstitialAd extends BillowFullscreenAd<BillowInterstitialAdListener> {

    public BillowInterstitialAd() {
        super("INTER");
    }
}
