/*
 * Reads the Google Play install referrer once and keeps it in DataCenter. getAttrInfo returns
 * early when a referrer is already stored. Otherwise it sends a start event and connects an
 * InstallReferrerClient, and the listener handles the result. The listener stores the referrer and
 * reports success or an exception, then always reports the response code with the elapsed time and
 * closes the connection. The client and the start time are fields shared between the call and its
 * callback.
 */
package com.valrera.android.sdk;

import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

public class GoogleAttrManager {

    /**
     * Set on each getAttrInfo call and read back inside the listener to fetch the referrer and end
     * the connection.
     */
    private InstallReferrerClient referrerClient;

    private long getTime = System.currentTimeMillis();

    public static GoogleAttrManager getInstance() {
        return GoogleAttrManager.InstanceHolder.manager;
    }

    private static class InstanceHolder {
        private static final GoogleAttrManager manager = new GoogleAttrManager();
    }

    public void getAttrInfo() {
        if (!TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_GOOGLE, ""))) {
            return;
        }
        UnityNative.OnEvent("google_attr_start");
        // Start point for the elapsed time sent with referrer_service_finished.
        getTime = System.currentTimeMillis();
        referrerClient = InstallReferrerClient.newBuilder(ValreRaApplication.mApplication).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads the referrer; every other code goes straight to the finished
                // report below.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                            // Checks the stored key again so a referrer saved between the call and
                            // this callback is neither overwritten nor reported twice.
                            if (!TextUtils.isEmpty(referrerUrl) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_GOOGLE, ""))) {
                                DataCenter.putString(StatisticsHelper.KEY_ATTRIBUTION_GOOGLE, referrerUrl);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", referrerUrl);
                                    UnityNative.OnEventString("referrer_service_success", jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (Exception e) {
                            // A failed read sends its own event but still falls through to the
                            // finished report and the close.
                            e.printStackTrace();
                            UnityNative.OnEvent("referrer_service_exception");
                        }
                        break;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", String.valueOf(responseCode));
                    // Elapsed ms since getTime was set in getAttrInfo.
                    jsonObject.put("time", String.valueOf(System.currentTimeMillis() - getTime));
                    UnityNative.OnEventString("referrer_service_finished", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The connection is closed after a single answer, whether or not a referrer was
                // found.
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                UnityNative.OnEvent("referrer_service_disconnected");
                //不做重试
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }
            }
        });

    }
}
