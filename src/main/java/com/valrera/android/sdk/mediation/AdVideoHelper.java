/*
 * Holds the game's activity in a static WeakReference, which XSAdSdk.init sets and showAd reads,
 * and keeps a running count of played videos in DataCenter under one key.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.xsbusi.database.DataCenter;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity for ad shows and counts the videos played.
 */
public class AdVideoHelper {
    private static final String KEY_VIDEO_COUNT = "VIDEO_PLAY_COUNT";
    /**
     * Held weakly, so get() returns null once the activity is collected; XSAdSdk then reports an
     * ad error.
     */
    public static WeakReference<Activity> mainActivity = new WeakReference<>(null);

    public static AdVideoHelper getInstance() {
        return InstanceHolder.helper;
    }

    private static class InstanceHolder {
        private static final AdVideoHelper helper = new AdVideoHelper();
    }

    public void onVideoPlay(double ecpm) {
        // Reads the stored count and writes it back plus one; the count starts from 0 when the key
        // is absent.
        DataCenter.putInt(KEY_VIDEO_COUNT, getVideoCount() + 1);
    }

    public int getVideoCount() {
        return DataCenter.getInt(KEY_VIDEO_COUNT, 0);
    }
}
