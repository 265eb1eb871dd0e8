/*
 * Static device and app facts from android.os.Build and BuildConfig, plus a random id that is
 * generated on the first request and then read back from DataCenter.
 */
package com.valrera.android.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.drarovo.android.paopao.BuildConfig;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_UUID = "DEVICE_UUID";

    /**
     * A random id made once and kept.
     */
    public static synchronized String getUUID() {
        // Returns the stored id, or an empty string when none exists yet, which is what triggers
        // generating one.
        String uuid = DataCenter.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            // synchronized keeps two threads from each generating and storing a different id on
            // the first call.
            uuid = UUID.randomUUID().toString();
            DataCenter.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }
}
