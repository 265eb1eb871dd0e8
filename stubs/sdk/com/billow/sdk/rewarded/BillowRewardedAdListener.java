/** Stand-in for the Billow ads SDK, which can't be had here: callbacks of a rewarded ad. */
package com.billow.sdk.rewarded;

import com.billow.sdk.BillowAdListener;

public interface BillowRewardedAdListener extends BillowAdListener {
    void onAdCached();

    void onAdRewarded();
}
