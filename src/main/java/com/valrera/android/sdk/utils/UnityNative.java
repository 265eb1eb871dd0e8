package com.valrera.android.sdk.utils;

import android.os.Bundle;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Analytics events from the game and the SDK, and the flag of an owed insertion ad.
 */
public class UnityNative {
    private static volatile boolean adMeet = false;

    public static void OnEvent(String name) {
        StatisticsHelper.onEvent(name);
    }

    /**
     * The JSON object's pairs go into the event's params as strings.
     */
    public static void OnEventString(String name, String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatisticsHelper.onEvent(name, bundle);
    }

    public static String getAB() {
        return XSBusiSdk.getAB();
    }

    public static void setAdMeet(boolean meet) {
        adMeet = meet;
    }

    public static boolean getAdMeet() {
        return adMeet;
    }
}
