/** Stand-in for the Adjust SDK, which can't be had here: it logs what the app tracks and answers from test settings. */
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    static final String TAG = "Adjust";

    private static volatile AdjustAttribution attribution;
    private static volatile String googleAdId;
    private static volatile OnAttributionChangedListener attributionListener;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment);
        attributionListener = config.attributionListener;
    }

    /**
     * Null until a test calls setTestAttribution.
     */
    public static AdjustAttribution getAttribution() {
        Log.i(TAG, "getAttribution");
        return attribution;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency
                + " " + adRevenue.network + " " + adRevenue.unit + " " + adRevenue.placement);
    }

    /**
     * Answers on the calling thread with the id given by setTestGoogleAdId, else null.
     */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        Log.i(TAG, "getGoogleAdId");
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    /**
     * Test setter: getAttribution returns this from now on, and the listener registered by
     * onCreate, if any, receives it posted on the main looper.
     */
    public static void setTestAttribution(final AdjustAttribution testAttribution) {
        Log.i(TAG, "setTestAttribution");
        attribution = testAttribution;
        if (attributionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OnAttributionChangedListener l = attributionListener;
                    if (l != null) {
                        l.onAttributionChanged(testAttribution);
                    }
                }
            });
        }
    }

    /**
     * Test setter: the id getGoogleAdId answers with.
     */
    public static void setTestGoogleAdId(String testGoogleAdId) {
        Log.i(TAG, "setTestGoogleAdId " + testGoogleAdId);
        googleAdId = testGoogleAdId;
    }

    /**
     * Clears the attribution, the Google ad id and the registered listener.
     */
    public static void resetTest() {
        Log.i(TAG, "resetTest");
        attribution = null;
        googleAdId = null;
        attributionListener = null;
    }
}
