/*
 * An ad placement as XSAdSdk uses it: showVideo plays an ad and reports through the listener, and
 * clearPlay is called once a reward or error ends the show.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner);

    void clearPlay();

    void preLoad();

    double getEcpm();

    String getVideoType();
}
