/** Stand-in for the Billow ads SDK, which can't be had here: it logs what the app asks for and answers loads from test settings. */
package com.billow.sdk;

import android.app.Application;
import android.util.Log;

public class BillowSdk {
    static final String TAG = "BillowSdk";

    static volatile double testPrice = 0;
    static volatile int testErrorCode = 0;
    static volatile boolean testWatched = true;

    private BillowSdk() {
    }

    public static void init(Application application, String appId, boolean debug) {
        Log.i(TAG, "init " + appId + " " + debug);
    }

    public static void setCCPA(int value) {
        Log.i(TAG, "setCCPA " + value);
    }

    public static void setGDPR(int value) {
        Log.i(TAG, "setGDPR " + value);
    }

    public static void setCOPPA(int value) {
        Log.i(TAG, "setCOPPA " + value);
    }

    /**
     * Test setter for every later ad load: errorCode 0 fills with this price, below 0 times out,
     * above 0 fails with that code.
     */
    public static void setTestLoad(double price, int errorCode) {
        Log.i(TAG, "setTestLoad " + price + " " + errorCode);
        testPrice = price;
        testErrorCode = errorCode;
    }

    /**
     * Test setter: false makes the user close every later rewarded ad before it rewards.
     */
    public static void setTestWatched(boolean watched) {
        Log.i(TAG, "setTestWatched " + watched);
        testWatched = watched;
    }

    /**
     * Restores the defaults: fill with price 0, watched.
     */
    public static void resetTest() {
        Log.i(TAG, "resetTest");
        testPrice = 0;
        testErrorCode = 0;
        testWatched = true;
    }
}
