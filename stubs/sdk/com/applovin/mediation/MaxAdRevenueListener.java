/** Stand-in for the AppLovin MAX SDK, which can't be had here: the revenue callback of a shown ad. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
