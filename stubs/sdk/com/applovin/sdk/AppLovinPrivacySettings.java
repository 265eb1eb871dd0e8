/** Stand-in for the AppLovin MAX SDK, which can't be had here: privacy flags are only logged. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(AppLovinSdk.TAG, "setHasUserConsent " + hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(AppLovinSdk.TAG, "setDoNotSell " + doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i(AppLovinSdk.TAG, "setIsAgeRestrictedUser " + isAgeRestrictedUser);
    }
}
