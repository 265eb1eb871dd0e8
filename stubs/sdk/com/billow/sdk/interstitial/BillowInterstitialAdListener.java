/** Stand-in for the Billow ads SDK, which can't be had here: callbacks of an interstitial ad. */
package com.billow.sdk.interstitial;

import com.billow.sdk.BillowAdListener;

public interface BillowInterstitialAdListener extends BillowAdListener {
}
