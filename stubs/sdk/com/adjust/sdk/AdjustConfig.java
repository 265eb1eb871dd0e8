/** Stand-in for the Adjust SDK, which can't be had here: the settings passed to Adjust.onCreate. */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        Log.i(Adjust.TAG, "setOnAttributionChangedListener");
        this.attributionListener = listener;
    }
}
