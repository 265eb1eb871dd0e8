/*
 * Sends analytics events to Firebase and holds the DataCenter key names that the attribution
 * managers share. init must run first: it creates the FirebaseAnalytics instance and starts the
 * Adjust attribution and advertising id lookups. Log methods guarded by a null check on that
 * instance drop their events until then. Generic events get device and app fields merged in by
 * addCommonParames, while the revenue methods build their own bundles.
 * logTaichiTcpaFirebaseAdRevenueEvent turns a rise in cumulative revenue into one event per
 * threshold passed.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;

public class StatisticsHelper {
    public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    /**
     * Keys read and written through DataCenter by AdjustAttrManager, GoogleAttrManager and
     * TenjinReprotManager; renaming one leaves data saved under the old name unread.
     */
    public static final String KEY_CAMPAIGN_NAME_ADJUST = "ADJUST_CAMPAIGN_NAME";
    public static final String KEY_ATTRIBUTION_ADJUST = "ADJUST_NETWORK";
    public static final String KEY_ADID_ADJUST = "ADJUST_ID";
    public static final String KEY_GAID_ADJUST = "ADJUST_GAID";

    public static final String KEY_ATTRIBUTION_TENJIN = "TENJIN_NETWORK";
    public static final String KEY_ADID_TENJIN = "TENJIN_ID";

    public static final String KEY_ATTRIBUTION_GOOGLE = "GOOGLE_NETWORK";

    public static final String KEY_COUNTRY = "QQPPL_COUNTRY";


    /**
     * Created once in init; repeated init calls keep the first instance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Application application){
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        AdjustAttrManager.getInstance().init(application);
        AdjustAttrManager.getInstance().getGAID(application);
        FacebookSdk.fullyInitialize();
    }



    public static void onEvent(String name){
        if (mFirebaseAnalytics != null){
            // Passing null makes addCommonParames start an empty bundle.
            Bundle bundle = addCommonParames(null);
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    public static void onEvent(String name, Bundle bundle){
        if (mFirebaseAnalytics != null){
            Bundle params = addCommonParames(bundle);
            mFirebaseAnalytics.logEvent(name, params);
        }
    }


    /**
     * Logs Firebase's standard ad impression event with the platform fixed to appLovin and the
     * value in USD.
     */
    public static void onFirebaseAdRevenueForMax(
            Double revenue,  String network,
                                          String adUnitId, String adType) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
            bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, network);
            bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, adType);
            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
        }
    }

    /**
     * Writes into and returns the caller's bundle, so existing keys with these names are
     * overwritten. If a DeviceUtil or UnityNative call throws, the fields put before it stay and
     * the rest are missing.
     */
    public static Bundle addCommonParames(Bundle bundle){
        if (bundle == null){
            bundle = new Bundle();
        }
        try {
            bundle.putString("uuid", DeviceUtil.getUUID());
            bundle.putString("versionName", DeviceUtil.getAppVersionName());
            bundle.putString("deviceBrand", DeviceUtil.getDeviceBrand());
            bundle.putString("systemVersion", DeviceUtil.getDeviceSystemVersion()); //系统版本
            bundle.putString("deviceModel", DeviceUtil.getDeviceModel()); //手机型号
            bundle.putString("deviceName", DeviceUtil.getDeviceName());
            bundle.putString("ab", UnityNative.getAB());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }




    /**
     * Custom event sent with the network and format as given, next to the standard impression
     * event.
     */
    public static void onAdImpressionRevenue(final double revenue, String adNetwork, String adFormat){
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", revenue);
            bundle.putString("currency", "USD");
            bundle.putString("adNetwork", adNetwork);
            bundle.putString("adFormat", adFormat);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
        }
    }


    /**
     * 回传太极投放ROAS数据
     *
     * @param addRevenue 增加的广告收益
     */
    public static void logTaichiTroasFirebaseAdRevenueEvent(double addRevenue) {
        // Sends the amount as given; TenjinReprotManager batches small amounts before calling
        // this.
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", addRevenue);
            bundle.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle);
        }
    }

    /**
     * 回传太极投放TCPA(一天广告收益)数据
     *
     * @param oldAdRevenue 之前累计的广告收益
     * @param newAdRevenue 当前累计的广告收益
     */
    public static void logTaichiTcpaFirebaseAdRevenueEvent(double oldAdRevenue, double newAdRevenue) {
        double[] taichiArray = XSBusiSdk.getTaiChiTop();
        // Expects exactly five thresholds, where indexes 0 to 4 map to the Top50 through Top10
        // events below; any other shape skips reporting.
        if (taichiArray == null || taichiArray.length != 5) {
            return;
        }
        for (int i = 0; i < taichiArray.length; i++) {
            // A zero threshold marks an unused slot and is never reported.
            if (taichiArray[i] == 0) {
                continue;
            }
            // Fires once for each threshold this step crosses, with the threshold itself as the
            // value. With thresholds 0.1, 0.2, 0.3, 0.5 and 1.0, old 0.15 and new 0.35 cross
            // indexes 1 and 2 and send Top40 and Top30. A later call starts from a higher old
            // value, so it cannot repeat these.
            if (oldAdRevenue < taichiArray[i] && newAdRevenue >= taichiArray[i]) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", taichiArray[i]);
                bundle.putString("currency", "USD");
                String eventName;
                if (i == 0) {
                    eventName = "AdLTV_OneDay_Top50Percent";
                } else if (i == 1) {
                    eventName = "AdLTV_OneDay_Top40Percent";
                } else if (i == 2) {
                    eventName = "AdLTV_OneDay_Top30Percent";
                } else if (i == 3) {
                    eventName = "AdLTV_OneDay_Top20Percent";
                } else {
                    eventName = "AdLTV_OneDay_Top10Percent";
                }
                mFirebaseAnalytics.logEvent(eventName, bundle);

            }
        }

    }
}
