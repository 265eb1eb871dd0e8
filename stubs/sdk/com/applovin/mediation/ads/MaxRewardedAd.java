/** Stand-in for the AppLovin MAX SDK, which can't be had here: a rewarded ad, one instance per ad unit. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        Log.i(TAG, "MaxRewardedAd getInstance " + adUnitId);
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    /**
     * Stand-in plumbing for AppLovinSdk.resetTest(): the next getInstance makes fresh ads.
     */
    public static synchronized void forgetInstances() {
        instances.clear();
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }
}
