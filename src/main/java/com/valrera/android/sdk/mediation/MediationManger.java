/*
 * Starts the AppLovin and Billow ad SDKs and hands out the four ad managers as IAdVideoService.
 * initMediation sets AppLovin privacy flags and the "max" mediation provider, then starts AppLovin
 * initialization asynchronously. It sets up Billow right away without waiting for that callback;
 * Billow's init casts the context, so it must be an Application. adPreLoad then begins loading
 * every ad, and the getters return the same managers for showing.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.billow.sdk.BillowSdk;
import com.valrera.android.sdk.mediation.max.KwaiADFullManager;
import com.valrera.android.sdk.mediation.max.KwaiADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxADFullManager;
import com.valrera.android.sdk.mediation.max.MaxADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;

public class MediationManger {
    public static void initMediation(Context context) {
        // Captured before initialization so the callback can report the elapsed milliseconds.
        final long startTime = System.currentTimeMillis();
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        AppLovinPrivacySettings.setDoNotSell(false, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // ad providers have been initialized
                if (configuration != null && !TextUtils.isEmpty(configuration.getCountryCode())) {
                    // The country is stored only when the configuration carries a non-empty code;
                    // otherwise IDT is left unchanged.
                    Log.e("xxx", configuration.getCountryCode());
                    IDT.putCountry(configuration.getCountryCode());
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", String.valueOf(System.currentTimeMillis() - startTime));
                    // A null configuration reports "noValue", while a non-null one with an empty
                    // code reports the empty string.
                    jsonObject.put("local", configuration != null ? configuration.getCountryCode() : "noValue");
                    UnityNative.OnEventString("max_country", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //初始化时传入 BillowAppId，关闭debugLog日志
        BillowSdk.init((Application) context, MaxAdID.getBillowAppId(), false);
        // 设置CCPA
        BillowSdk.setCCPA(0);
        // 设置GDPR
        BillowSdk.setGDPR(1);
        // 设置COPPA
        BillowSdk.setCOPPA(2);
    }

    /**
     * The Max loaders take the activity and a null second argument; the Kwai loaders take none and
     * create their ad objects on first call.
     */
    public static void adPreLoad(Activity mainActivity){
        MaxADRewardManager.getInstance().loadRewardAd(mainActivity,null);
        MaxADFullManager.getInstance().loadFullAd(mainActivity,null);
        KwaiADFullManager.getInstance().loadFullAd();
        KwaiADRewardManager.getInstance().loadRewardAd();
    }

    /**
     * Getters without a number suffix return the Max managers, the 2-suffixed ones the Kwai
     * managers, each through its class's getInstance.
     */
    public static IAdVideoService getReward1Instance(){
        return MaxADRewardManager.getInstance();
    }
    public static IAdVideoService getReward2Instance(){
        return KwaiADRewardManager.getInstance();
    }
    public static IAdVideoService getFullInstance(){
        return MaxADFullManager.getInstance();
    }

    public static IAdVideoService getFull2Instance(){
        return KwaiADFullManager.getInstance();
    }
}
