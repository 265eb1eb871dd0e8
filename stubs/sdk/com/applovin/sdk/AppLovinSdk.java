/** Stand-in for the AppLovin MAX SDK, which can't be had here: it logs what the app asks for and answers from test settings. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Locale;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;

    private static volatile boolean testConfigured = true;
    private static volatile double testRevenue = 0;
    private static volatile int testErrorCode = 0;
    private static volatile boolean testWatched = true;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Log.i(TAG, "getInstance");
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        Log.i(TAG, "setMediationProvider " + provider);
    }

    /**
     * Answers once, posted to the main looper: with the default locale's country, or with null
     * after setTestConfigured(false).
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinSdkConfiguration configuration = testConfigured
                        ? new AppLovinSdkConfiguration(Locale.getDefault().getCountry()) : null;
                Log.i(TAG, "onSdkInitialized " + (configuration != null ? configuration.getCountryCode() : "null"));
                if (listener != null) {
                    listener.onSdkInitialized(configuration);
                }
            }
        });
    }

    /**
     * Test setter: false makes initializeSdk answer with a null configuration.
     */
    public static void setTestConfigured(boolean configured) {
        Log.i(TAG, "setTestConfigured " + configured);
        testConfigured = configured;
    }

    /**
     * Test setter for every later ad load: errorCode 0 fills with this revenue, any other code
     * fails with that code.
     */
    public static void setTestLoad(double revenue, int errorCode) {
        Log.i(TAG, "setTestLoad " + revenue + " " + errorCode);
        testRevenue = revenue;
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
     * Restores the defaults (configured, revenue 0, code 0, watched) and forgets MaxRewardedAd
     * instances.
     */
    public static void resetTest() {
        Log.i(TAG, "resetTest");
        testConfigured = true;
        testRevenue = 0;
        testErrorCode = 0;
        testWatched = true;
        MaxRewardedAd.forgetInstances();
    }

    /**
     * Stand-in plumbing: the revenue set by setTestLoad, read by the ads when a load completes.
     */
    public static double getTestLoadRevenue() {
        return testRevenue;
    }

    /**
     * Stand-in plumbing: what setTestWatched set, read by a rewarded ad when it shows.
     */
    public static boolean isTestWatched() {
        return testWatched;
    }

    /**
     * Stand-in plumbing: the error code set by setTestLoad, read by the ads when a load completes.
     */
    public static int getTestLoadErrorCode() {
        return testErrorCode;
    }
}
