/** Stand-in for the Facebook SDK, which can't be had here: initialisation is only logged. */
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        Log.i(TAG, "fullyInitialize");
    }
}
