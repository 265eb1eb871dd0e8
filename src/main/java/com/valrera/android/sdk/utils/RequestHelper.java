/*
 * Sends revenue reports and Kwai in-app purchase reports to the server's Adjust endpoints through
 * InitConfigService.postRequest. Each request carries the Adjust adid and GAID stored under
 * StatisticsHelper's keys. Replies and failures all go to IGNORED, so callers get nothing back.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RequestHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to the server for Adjust, with the stored Adjust adid and GAID.
 */
public class RequestHelper {
    /**
     * Success, failure and server error all do nothing, so a failed report is neither retried nor
     * surfaced.
     */
    private static final RequestHandler<BaseRespBean> IGNORED = new RequestHandler<BaseRespBean>() {
        @Override
        public void onPostRequestSuccess(String url, BaseRespBean bean, String msg) {
        }

        @Override
        public void onPostRequestFail(String url, int code, String msg) {
        }

        @Override
        public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
        }
    };

    /**
     * The three values are added to the shared ids and sent to osea/adjust/revenue.
     */
    public static void reportAdjust(String revenue, String network, String format) {
        Map<String, Object> map = adjustIds();
        map.put("revenue", revenue);
        map.put("network", network);
        map.put("format", format);
        ServiceManager.getService(InitConfigService.class).postRequest("osea/adjust/revenue", map, IGNORED);
    }

    public static void reportAdjustForKwaiIap() {
        ServiceManager.getService(InitConfigService.class).postRequest("osea/adjust/kwaiIap", adjustIds(), IGNORED);
    }

    /**
     * Makes a new map on each call, so the caller can add keys to it. An id that was never stored
     * is sent as an empty string.
     */
    private static Map<String, Object> adjustIds() {
        Map<String, Object> map = new HashMap<>();
        map.put("adid", DataCenter.getString(StatisticsHelper.KEY_ADID_ADJUST, ""));
        map.put("gaid", DataCenter.getString(StatisticsHelper.KEY_GAID_ADJUST, ""));
        return map;
    }
}
