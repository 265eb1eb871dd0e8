/** Stand-in for the AppLovin MAX SDK, which can't be had here: a loaded ad as the listeners see it. */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /**
     * The stand-in has no network of its own, so this is the ad unit id.
     */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Null: showAd() is called without a placement name.
     */
    public String getPlacement() {
        return null;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
