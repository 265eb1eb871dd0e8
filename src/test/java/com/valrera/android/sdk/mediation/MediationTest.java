/*
 * Tests ad mediation through XSAdSdk.showAd and MediationManger's four slots: two served through
 * AppLovinSdk and two through BillowSdk. setTestLoad sets the price and the error code for the
 * next loads, and -1 on Billow means a timeout. The tests check slot events, callback order in
 * got, the loading dialog, revenue events, milestone events and the revenue and Kwai requests sent
 * to the server. Each test starts with fresh managers from AdTestBase.
 */
package com.valrera.android.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.sdk.AppLovinSdk;
import com.billow.sdk.BillowSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.sdk.mediation.max.KwaiADFullManager;
import com.valrera.android.sdk.mediation.max.KwaiADRewardManager;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

public class MediationTest extends AdTestBase {
    /**
     * Event prefixes of the slots, in the same order as all(); the slots ending in "2" are the
     * Billow ones.
     */
    private static final String[] KINDS = {"Reward1", "Full1", "Reward2", "Full2"};

    @Test
    public void appStartSetsPrivacyFlagsAndStartsBothSdks() throws Exception {
        // The privacy flags are logged before the instance is fetched and the SDK is initialized.
        assertTrue(logs("AppLovinSdk").contains("setHasUserConsent true\nsetDoNotSell false\n"
                + "setIsAgeRestrictedUser false\ngetInstance\nsetMediationProvider max\ninitializeSdk"));
        assertTrue(logs("BillowSdk").contains("init YOUR_BILLOW_APP_ID false\nsetCCPA 0\nsetGDPR 1\nsetCOPPA 2"));
        String country = Locale.getDefault().getCountry();
        assertEquals(country, IDT.getCountryString());
        JSONObject e = events("max_country").get(0);
        assertEquals(country, e.getString("local"));

        // When the SDK isn't configured, init reports "noValue" as the country, but IDT keeps the
        // locale's country.
        AppLovinSdk.setTestConfigured(false);
        MediationManger.initMediation(ValreRaApplication.mApplication);
        idle();
        assertEquals("noValue", events("max_country").get(1).getString("local"));
        assertEquals(country, IDT.getCountryString());
    }

    @Test
    public void gameStartPreloadsAllFourAndReportsEachLoadFailure() throws Exception {
        AppLovinSdk.setTestLoad(0.02, 0);
        BillowSdk.setTestLoad(5, 0);
        startGame();
        for (String k : KINDS) {
            JSONObject e = events(k + "_LOAD_OVER").get(0);
            // Billow's load price is read per thousand: 5 becomes 0.005, while AppLovin's 0.02
            // stays 0.02.
            assertEquals(k.endsWith("2") ? "0.005" : "0.02", e.getString("ad_load_cpm"));
        }
        assertEquals(0.005, MediationManger.getReward2Instance().getEcpm(), 1e-12);

        // Every slot gets a failure code, and each slot is preloaded again.
        AppLovinSdk.setTestLoad(0, 204);
        BillowSdk.setTestLoad(0, 3);
        for (IAdVideoService s : all()) {
            s.preLoad();
        }
        idle();
        // -1 makes the Full2 load time out.
        BillowSdk.setTestLoad(0, -1);
        MediationManger.getFull2Instance().preLoad();
        idle();
        assertEquals("204", events("Reward1_LOAD_FAIL").get(0).getString("ad_load_errorcode"));
        assertEquals("204", events("Full1_LOAD_FAIL").get(0).getString("ad_load_errorcode"));
        // The Billow reward slot names its failure _ERROR, and the Billow full slot names its
        // timeout _LOAD_TIMEOUT.
        assertEquals("3", events("Reward2_ERROR").get(0).getString("ad_load_errorcode"));
        assertEquals("Timeout", events("Full2_LOAD_TIMEOUT").get(0).getString("ad_load_errorcode"));
        for (IAdVideoService s : all()) {
            // A failed load leaves each slot's ecpm at 0.
            assertEquals(0, s.getEcpm(), 0);
        }
    }

    @Test
    public void readyAdOfEachTypeShowsAtOnceRewardsAndReloads() {
        startGame();
        for (String t : new String[]{"reward_video", "full_video", "reward_video2", "full_video2"}) {
            got.clear();
            show(ad(t));
            assertEquals(t, List.of("play", "over"), got);
        }
        assertNull(ShadowDialog.getLatestDialog());
        for (String k : KINDS) {
            // Each slot loaded twice: the preload, then a reload after its show.
            assertEquals(k, 2, events(k + "_LOAD_OVER").size());
        }
        // Destroying the Kwai managers doesn't stop the next Kwai shows from playing.
        KwaiADRewardManager.getInstance().onDestroy();
        KwaiADFullManager.getInstance().onDestroy();
        got.clear();
        show(ad("reward_video2"));
        show(ad("full_video2"));
        start(ad("full_video"));
        // The failure is set before the looper runs, yet the Full1 ad is already loaded from its
        // reload, so it still plays.
        AppLovinSdk.setTestLoad(0, 204);
        idle();
        assertEquals(List.of("play", "over", "play", "over", "play", "over"), got);
    }

    @Test
    public void unreadyAdWaitsForItsLoadThenShowsOrFails() throws Exception {
        AppLovinSdk.setTestLoad(0, 204);
        BillowSdk.setTestLoad(0, 3);
        startGame();
        AppLovinSdk.setTestLoad(0.01, 0);
        BillowSdk.setTestLoad(5, 0);
        // Nothing is loaded yet, so a loading dialog shows until the fixed load ends and the ad
        // plays.
        start(ad("reward_video"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        idle();
        assertFalse(dialog.isShowing());
        show(ad("full_video2"));
        assertEquals(List.of("play", "over", "play", "over"), got);

        got.clear();
        AppLovinSdk.setTestLoad(0, 204);
        BillowSdk.setTestLoad(0, -1);
        // With every load failing, the dialog closes and the callback gets an error.
        show(ad("full_video"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        show(ad("reward_video2"));
        assertEquals(List.of("error", "error"), got);
        // Full1's show error joins the timeout text with AppLovin's code 204.
        assertEquals("Timeout204", events("Full1_LOAD_SHOW_FAIL").get(0).getString("ad_show_error"));
        assertEquals("Timeout", events("Reward2_LOAD_SHOW_FAIL").get(0).getString("ad_show_error"));
    }

    @Test
    public void impressionBooksRevenueForMaxAndBillow() throws Exception {
        // The list gives the LTV thresholds; 0.004 matches the first impression's value.
        setInit("taiChiTop", JsonParser.parseString("[0.004, 0.01, 0, 0, 0]"));
        AppLovinSdk.setTestLoad(0.004, 0);
        BillowSdk.setTestLoad(4, 0);
        startGame();
        show(ad("reward_video"));
        assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
        JSONObject r = events("Ad_Impression_Revenue").get(0);
        assertEquals(0.004, r.getDouble("value"), 1e-12);
        assertEquals("AppLovin REWARDED", r.getString("adNetwork") + " " + r.getString("adFormat"));
        JSONObject i = events("ad_impression").get(0);
        assertEquals("appLovin AppLovin Rewarded YOUR_MAX_REWARD_AD_UNIT_ID 0.004 USD", i.getString("ad_platform")
                + " " + i.getString("ad_source") + " " + i.getString("ad_format") + " "
                + i.getString("ad_unit_name") + " " + i.getDouble("value") + " " + i.getString("currency"));
        assertTrue(logs("Adjust").contains("trackAdRevenue applovin_max_sdk 0.004 USD AppLovin YOUR_MAX_REWARD_AD_UNIT_ID null"));
        assertTrue(events("Total_Ads_Revenue_001").isEmpty());
        assertEquals(0.004, events("AdLTV_OneDay_Top50Percent").get(0).getDouble("value"), 1e-12);

        show(ad("full_video"));
        show(ad("reward_video2"));
        // Only the Billow impression posts revenue, with the 4 per thousand written as 0.00400000.
        waitFor(() -> mine("osea/adjust/revenue").size() == 1);
        JsonObject b = mine("osea/adjust/revenue").get(0);
        assertEquals("0.00400000 Kwai rewarded_video", b.get("revenue").getAsString() + " "
                + b.get("network").getAsString() + " " + b.get("format").getAsString());
        assertEquals(3, AdVideoHelper.getInstance().getVideoCount());
        assertEquals("KWAI", events("Ad_Impression_Revenue").get(2).getString("adNetwork"));
        // Only the two AppLovin impressions make ad_impression events.
        assertEquals(2, events("ad_impression").size());
        assertEquals(1, events("Total_Ads_Revenue_001").size());
        // The total event fires once after three impressions of 0.004 each, with their sum 0.012.
        assertEquals(0.012, events("Total_Ads_Revenue_001").get(0).getDouble("value"), 1e-12);
        assertEquals(1, events("AdLTV_OneDay_Top50Percent").size());
        // The sum 0.012 passes the 0.01 threshold, and that event carries the threshold 0.01.
        assertEquals(0.01, events("AdLTV_OneDay_Top40Percent").get(0).getDouble("value"), 1e-12);
    }

    @Test
    public void tenthAndFifteenthImpressionsFireOnceAndKwaiIapGoesEveryTenth() {
        Adjust.setTestGoogleAdId("gaid-1");
        StatisticsHelper.init(ValreRaApplication.mApplication);
        AdjustAttribution a = new AdjustAttribution();
        a.network = "Kwai";
        a.adid = "adid-1";
        // A Kwai attribution makes the impressions post kwaiIap requests.
        Adjust.setTestAttribution(a);
        AppLovinSdk.setTestLoad(0.001, 0);
        startGame();
        // Waits until the ad id from Adjust is stored, since the posted body carries it.
        waitFor(() -> !DataCenter.getString(StatisticsHelper.KEY_GAID_ADJUST, "").isEmpty());
        for (int i = 0; i < 20; i++) {
            show(ad("reward_video"));
        }
        assertEquals(1, events("ad_impression10").size());
        assertEquals(1, events("ad_impression15").size());
        String adjust = logs("Adjust");
        // Each Adjust token is tracked once in 20 impressions.
        assertEquals(1, adjust.split("trackEvent exiu4c").length - 1);
        assertEquals(1, adjust.split("trackEvent 3admyy").length - 1);
        // 20 impressions give two posts: one every tenth.
        waitFor(() -> mine("osea/adjust/kwaiIap").size() == 2);
        JsonObject b = mine("osea/adjust/kwaiIap").get(0);
        assertEquals("adid-1 gaid-1", b.get("adid").getAsString() + " " + b.get("gaid").getAsString());
    }

    @Test
    public void cooldownUnknownTypeAndUnpricedImpressions() {
        startGame();
        show(ad("reward_video"));
        show(ad("reward_video2"));
        // No load price was set, so no video is counted and no revenue event is made.
        assertEquals(0, AdVideoHelper.getInstance().getVideoCount());
        assertTrue(events("Ad_Impression_Revenue").isEmpty());
        assertEquals(1, events("ad_impression").size());
        // A 60-second cooldown: the first full_video gets "cd", the one with cdIgnor set plays,
        // and the unknown type "banner" gets an error.
        setInit("adCd", new JsonPrimitive(60));
        got.clear();
        show(ad("full_video"));
        AdData d = ad("full_video");
        d.setCdIgnor(true);
        show(d);
        d = ad("banner");
        d.setCdIgnor(true);
        show(d);
        assertEquals(List.of("cd", "play", "over", "error"), got);
    }

    private static List<IAdVideoService> all() {
        return List.of(MediationManger.getReward1Instance(), MediationManger.getFullInstance(),
                MediationManger.getReward2Instance(), MediationManger.getFull2Instance());
    }
}
