/** Stand-in for the Billow ads SDK, which can't be had here: the callbacks every ad kind has. */
package com.billow.sdk;

import com.billow.sdk.common.callback.AdError;

public interface BillowAdListener {
    void onAdLoaded(double price);

    void onAdShown();

    void onAdClosed();

    void onAdLoadTimeout();

    void onAdError(AdError adError, String message);

    void onAdClicked();
}
