/*
 * Does the bookkeeping for each ad display. It keeps persistent counters in DataCenter, sends
 * one-time Adjust events for impression milestones in the first day, and feeds running revenue
 * totals to StatisticsHelper for Firebase reporting. onAdDisplay runs its steps in order inside
 * one try block. A failure such as an unparsable cached number stops the later steps, while the
 * earlier writes stay.
 */
package com.valrera.android.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

public class TenjinReprotManager {
    /**
     * Lifetime revenue sum, stored as a decimal string.
     */
    private static final String AD_REVENUE = "AD_REVENUE";
    private static final String AD_COUNT = "AD_COUNT";
    private static final String AD_IMPRESSION_15_CODE = "3admyy";
    private static final String AD_IMPRESSION_10_CODE = "exiu4c";

    //adjust调用一次不需要再调用
    private static final String AD_IMPRESSION_10_ADJUST = "AD_IMPRESSION_10_ADJUST";
    private static final String AD_IMPRESSION_15_ADJUST = "AD_IMPRESSION_15_ADJUST";

    /**
     * Revenue not yet sent as a ROAS event; a total below 0.01 carries over to the next display.
     */
    private static final String TAICHI_TROAS_CACHE = "TaichiTroasCache";
    /**
     * Running revenue total handed to the threshold check; nothing in this class resets it.
     */
    private static final String TAICHIT_CPAONEDAY_ADREVENUE_CACHE = "TaichitCPAOnedayAdRevenueCache";



    public static TenjinReprotManager getInstance() {
        return InstanceHolder.tenjinReprotManager;
    }

    private static class InstanceHolder {
        private static final TenjinReprotManager tenjinReprotManager = new TenjinReprotManager();
    }

    public void onAdDisplay(double revenve, String network, String format) {
        try {
            // The count includes this display and is saved before any check, so it survives a
            // later failure.
            int adCount = DataCenter.getInt(AD_COUNT, 0) + 1;
            DataCenter.putInt(AD_COUNT, adCount);
            // Age measured from the stored first time. If that key was never written, the default
            // 0 makes this the full epoch time, far past 24 h, so no milestone fires.
            long time = System.currentTimeMillis() - DataCenter.getLong("TENJIN_QQ_FIRST_TIME", 0);

            
            // Each milestone fires at most once, guarded by its flag, and only within 24 h. The
            // 10th display inside the first day triggers this one; a display after 24 h never
            // will.
            if (DataCenter.getInt(AD_IMPRESSION_10_ADJUST, 0) == 0 && time > 0 && time < 24 * 60 * 60 * 1000 && adCount >= 10) {
                AdjustEvent adjustEvent = new AdjustEvent(AD_IMPRESSION_10_CODE);
                Adjust.trackEvent(adjustEvent);
                DataCenter.putInt(AD_IMPRESSION_10_ADJUST, 1);
                Log.e("xxx", "ad_impression10");
                UnityNative.OnEvent("ad_impression10");
            }
            if (DataCenter.getInt(AD_IMPRESSION_15_ADJUST, 0) == 0 && time > 0 && time < 24 * 60 * 60 * 1000 && adCount >= 15) {
                AdjustEvent adjustEvent = new AdjustEvent(AD_IMPRESSION_15_CODE);
                Adjust.trackEvent(adjustEvent);
                DataCenter.putInt(AD_IMPRESSION_15_ADJUST, 1);
                Log.e("xxx", "ad_impression15");
                UnityNative.OnEvent("ad_impression15");
            }

            String network_attr = DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, "");
            // On every 10th display, if the stored Adjust network contains "wai", RequestHelper is
            // called.
            if (adCount % 10 == 0 && !TextUtils.isEmpty(network_attr) && network_attr.contains("wai")) {
                Log.e("xxx kwai iap", network_attr + adCount);
                RequestHelper.reportAdjustForKwaiIap();
            }

            String adRevenuescache = DataCenter.getString(AD_REVENUE, "0");
            // An empty stored string is treated as zero so parseDouble does not throw.
            if (TextUtils.isEmpty(adRevenuescache)){
                adRevenuescache = "0";
            }
            DataCenter.putString(AD_REVENUE, String.valueOf(Double.parseDouble(adRevenuescache) + revenve));

            //firebase 回传ROAS/TCPA数据
            StatisticsHelper.onAdImpressionRevenue(revenve, network, format);
            {
                String adRevenue = DataCenter.getString(TAICHI_TROAS_CACHE, "0");
                if (TextUtils.isEmpty(adRevenue)) {
                    adRevenue = "0";
                }
                double initAdRevenue = Double.parseDouble(adRevenue);
                initAdRevenue += revenve;
                // Batches small amounts: at 0.004 per display the cache goes 0.004, then 0.008,
                // then 0.012. That reaches 0.01, is logged as one event and resets the cache to 0.
                if (initAdRevenue >= 0.01) {
                    StatisticsHelper.logTaichiTroasFirebaseAdRevenueEvent(initAdRevenue);
                    // Firebase 广告回传
                    DataCenter.putString(TAICHI_TROAS_CACHE, "0");
                } else {
                    DataCenter.putString(TAICHI_TROAS_CACHE, String.valueOf(initAdRevenue));
                }

            }

            // TCPA 回传参数
            {
                String cacheNewAdRevenue = DataCenter.getString(TAICHIT_CPAONEDAY_ADREVENUE_CACHE, "0");
                if (TextUtils.isEmpty(cacheNewAdRevenue)) {
                    cacheNewAdRevenue = "0";
                }
                double oldAdRevenuve = Double.parseDouble(cacheNewAdRevenue);
                double newAdRevenuve = oldAdRevenuve + revenve;
                // The new total is saved before the threshold check, so the next call uses it as
                // its old value and no threshold fires twice.
                DataCenter.putString(TAICHIT_CPAONEDAY_ADREVENUE_CACHE, String.valueOf(newAdRevenuve));
                StatisticsHelper.logTaichiTcpaFirebaseAdRevenueEvent(oldAdRevenuve, newAdRevenuve);
            }
            Log.e("xxx", "end");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
