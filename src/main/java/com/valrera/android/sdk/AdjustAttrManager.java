/*
 * Fetches the install attribution from the Adjust SDK and saves its network, ad id and campaign
 * name into DataCenter; it also reports ad revenue to Adjust and looks up the advertising id once.
 * init registers an attribution listener and, if no network is stored yet, starts a poll on the
 * main thread. Both paths feed savaAdjustAttribution, which writes each value only while its key
 * is still empty, so the first non-empty value wins. The stored network key also acts as the stop
 * signal for the poll.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

public class AdjustAttrManager {

    /**
     * Passed to AdjustConfig in init, which sets the production environment.
     */
    private final String appToken = "YOUR_ADJUST_APP_TOKEN";

    /**
     * Start time for the poll path; init resets it just before the first poll is posted, so poll
     * reports measure from that moment.
     */
    private long getTime = System.currentTimeMillis();

    /**
     * Bound to the main looper, so every poll run happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of polls already run; nothing in this class resets it, so a second init does not
     * restart a finished poll.
     */
    private int mCountdown;


    public static AdjustAttrManager getInstance() {
        return InstanceHolder.adjustAttrManager;
    }

    private static class InstanceHolder {
        private static final AdjustAttrManager adjustAttrManager = new AdjustAttrManager();
    }

    public void init(Application application){
        Log.e("xxx", "init Adjust");
        AdjustConfig config = new AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        // Captured by the listener so the time it reports is measured from this init call,
        // separate from getTime.
        final long firstGetTime = System.currentTimeMillis();
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                savaAdjustAttribution(attribution, System.currentTimeMillis() - firstGetTime);
            }
        });
        Adjust.onCreate(config);

        // Polling is skipped when a network was saved earlier, but the listener registered above
        // stays active.
        if (!TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, ""))) {
            return;
        }
        // Poll the attribution until it is known or the retries run out
        getTime = System.currentTimeMillis();
        handler.postDelayed(runnable, 5 * 1000);
    }

    /**
     * First runs 5 s after init, then every 3 s. It goes on only while mCountdown is below 25 and
     * no network is stored, so there are at most 25 reads, the last about 5 + 24 × 3 = 77 s after
     * init.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!(mCountdown < 25 && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, "")))) {
                return;
            }
            savaAdjustAttribution(Adjust.getAttribution(), System.currentTimeMillis() - getTime);
            handler.postDelayed(AdjustAttrManager.this.runnable, 3 * 1000);
            mCountdown++;
        }
    };

    /**
     * A null attribution is ignored. The adjust_attr_end event goes out only together with the
     * first stored network. It carries the elapsed time in ms and uses "novalue" when the ad id is
     * empty.
     */
    private void savaAdjustAttribution(AdjustAttribution attribution, long time) {
        if (attribution == null){
            return;
        }
        String adId = attribution.adid;
        String campaignName = attribution.campaign;
        String channel = attribution.network;
        Log.e("xxx adjust", channel + "\n" + adId + "\n" + campaignName);
        if (!TextUtils.isEmpty(channel) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, ""))){
            DataCenter.putString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, channel);
            // JSON errors are caught here so the ad id and campaign steps below still run.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel_attr", channel);
                jsonObject.put("attr_time", String.valueOf(time));
                jsonObject.put("adId", TextUtils.isEmpty(adId) ? "novalue" : adId);
                UnityNative.OnEventString("adjust_attr_end", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(adId) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_ADID_ADJUST, ""))){
            DataCenter.putString(StatisticsHelper.KEY_ADID_ADJUST, adId);
        }
        if (!TextUtils.isEmpty(campaignName) && TextUtils.isEmpty(DataCenter.getString(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST, ""))){
            DataCenter.putString(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST, campaignName);
        }
    }

    /**
     * Forwards one ad revenue amount in USD to Adjust, under the source name given to
     * AdjustAdRevenue.
     */
    public void onAdRevenuePaid(Double revenue, String network, String unit, String placement){
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(revenue, "USD");
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(unit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * Returns at once if an id is already stored. Otherwise it asks Adjust on a new thread and
     * stores the id only when it is non-empty, so an empty reply leaves a later call free to try
     * again.
     */
    public void getGAID(Application application){
        String gaid = DataCenter.getString(StatisticsHelper.KEY_GAID_ADJUST, "");
        if (!TextUtils.isEmpty(gaid)){
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
                    public void onGoogleAdIdRead(String googleAdId) {
                        if (!TextUtils.isEmpty(googleAdId)) {
                            DataCenter.putString(StatisticsHelper.KEY_GAID_ADJUST, googleAdId);
                            Log.e("xxx gaid", googleAdId);
                        }
                    }
                });
            }
        }).start();
    }
}
