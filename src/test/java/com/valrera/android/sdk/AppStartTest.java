/*
 * Tests what the app does at start through the GameTest base: common analytics params, the
 * first-launch time, Adjust attribution polling and storage, GAID reads, the install referrer from
 * a bound referrer service, and the country values. Results are read from DataCenter, from log
 * lines under the FirebaseAnalytics and Adjust tags, and from the shadow application's unbound
 * service connections. Timed behaviour is driven by idling the Robolectric main looper for chosen
 * durations, so no test waits in real time for the poll.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonPrimitive;
import com.valrera.android.GameTest;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Locale;
import java.util.Set;

public class AppStartTest extends GameTest {
    /**
     * The Robolectric application, whose onCreate runs the app start again in one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Advances the main looper's virtual clock in the poll tests.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    /** What the stand-in Play Store answers as referrer; null: the read throws. */
    private String referrer;

    /**
     * Defaults to "", so an unset key compares equal to the empty string.
     */
    private static String stored(String key) {
        return DataCenter.getString(key, "");
    }

    /**
     * Counts log lines under the Adjust tag that equal msg exactly, such as each getAttribution or
     * getGoogleAdId call.
     */
    private static long adjustCalls(String msg) {
        return ShadowLog.getLogsForTag("Adjust").stream().filter(i -> i.msg.equals(msg)).count();
    }

    /**
     * Only network, adid and campaign are set; the other attribution fields keep their defaults.
     */
    private static AdjustAttribution attribution(String network, String adid, String campaign) {
        AdjustAttribution a = new AdjustAttribution();
        a.network = network;
        a.adid = adid;
        a.campaign = campaign;
        return a;
    }

    /** Reads the GAID and waits for any thread the read started. */
    private void readGaid() throws InterruptedException {
        // Threads alive before the call. Any new one found afterwards is joined for up to 5 s, so
        // the stored GAID can be asserted once the read finishes.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AdjustAttrManager.getInstance().getGAID(app);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(5000);
            }
        }
    }

    /** The poll count starts anew, as at the first app start. */
    private static void resetPollCount() throws Exception {
        // The poll count is a private field read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        var f = AdjustAttrManager.class.getDeclaredField("mCountdown");
        f.setAccessible(true);
        // The manager is a singleton kept across tests, so without this a test would start with
        // the count an earlier test left.
        f.setInt(AdjustAttrManager.getInstance(), 0);
    }

    /** Installs a Play Store whose install referrer service answers {@code referrer}, for the referrer client to bind. */
    private void installPlayStore() {
        // Registers the store package, a resolve entry for the referrer bind intent, and a binder
        // for that component, so the referrer client can bind.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.android.vending";
        pi.versionCode = 80837300;
        pm.installPackage(pi);
        ComponentName cn = new ComponentName(pi.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = pi.packageName;
        ri.serviceInfo.name = cn.getClassName();
        pm.addResolveInfoForIntent(new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(cn), ri);
        shadowOf(app).setComponentNameAndServiceForBindService(cn, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                // Null makes the read throw, the failed-read case; an empty string returns a
                // bundle with an empty referrer.
                if (referrer == null) {
                    throw new RemoteException("down");
                }
                Bundle b = new Bundle();
                b.putString("install_referrer", referrer);
                return b;
            }
        });
    }

    @Test
    public void appStartSendsEventsWithCommonParamsAndKeepsFirstLaunchTime() throws Exception {
        // An event with no params still gets all the common params checked below.
        UnityNative.OnEvent("x");
        JSONObject p = events("x").get(0);
        assertEquals(DeviceUtil.getUUID(), p.getString("uuid"));
        assertEquals("101.151", p.getString("versionName"));
        assertEquals(Build.BRAND, p.getString("deviceBrand"));
        assertEquals(Build.VERSION.RELEASE, p.getString("systemVersion"));
        assertEquals(Build.MODEL, p.getString("deviceModel"));
        assertEquals(Build.DEVICE, p.getString("deviceName"));
        assertEquals("B", p.getString("ab"));
        // JSON values come back as strings: the number 3 is read as "3".
        UnityNative.OnEventString("y", "{\"level\":3,\"from\":\"menu\"}");
        p = events("y").get(0);
        assertEquals("3", p.getString("level"));
        assertEquals("menu", p.getString("from"));
        assertEquals("101.151", p.getString("versionName"));

        // Set at the first start; after it is overwritten with 42 and the app starts again, it
        // must stay 42, so a later start never replaces it.
        long first = DataCenter.getLong("TENJIN_QQ_FIRST_TIME", 0);
        assertTrue(first > 0 && first <= System.currentTimeMillis());
        DataCenter.putLong("TENJIN_QQ_FIRST_TIME", 42);
        app.onCreate();
        // The new onCreate fires the start requests again, so they are awaited before the check.
        awaitStart();
        assertEquals(42, DataCenter.getLong("TENJIN_QQ_FIRST_TIME", 0));
    }

    @Test
    public void adjustAttributionAndGaidAreStored() throws Exception {
        AdjustAttrManager.getInstance().init(app);
        Adjust.setTestAttribution(attribution("net", "ad1", "camp"));
        // Runs the main-thread work the attribution callback posted before the stored values are
        // read.
        idle();
        assertEquals("net", stored(StatisticsHelper.KEY_ATTRIBUTION_ADJUST));
        assertEquals("ad1", stored(StatisticsHelper.KEY_ADID_ADJUST));
        assertEquals("camp", stored(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST));
        JSONObject e = events("adjust_attr_end").get(0);
        assertEquals("net", e.getString("channel_attr"));
        assertEquals("ad1", e.getString("adId"));
        assertTrue(Long.parseLong(e.getString("attr_time")) >= 0);

        Adjust.setTestGoogleAdId("g1");
        // The GAID is read on another thread, so readGaid joins it before the check.
        readGaid();
        assertEquals("g1", stored(StatisticsHelper.KEY_GAID_ADJUST));
    }

    @Test
    public void installReferrerIsKeptOnceFromPlayStore() throws Exception {
        // Before the store is installed, the start's own referrer attempt ended with code "2".
        assertEquals("2", events("referrer_service_finished").get(0).getString("code"));
        installPlayStore();
        referrer = "utm_source=ads";
        GoogleAttrManager.getInstance().getAttrInfo();
        idle();
        // Two start events: one from the app start and one from this call.
        assertEquals(2, events("google_attr_start").size());
        assertEquals("utm_source=ads", events("referrer_service_success").get(0).getString("url"));
        JSONObject f = events("referrer_service_finished").get(1);
        assertEquals("0", f.getString("code"));
        assertTrue(Long.parseLong(f.getString("time")) >= 0);
        assertEquals("utm_source=ads", stored(StatisticsHelper.KEY_ATTRIBUTION_GOOGLE));
        // One unbind, so the client releases its connection after the read.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // With a referrer stored, a second call sends no new start or finished event and does not
        // bind again.
        GoogleAttrManager.getInstance().getAttrInfo();
        idle();
        assertEquals(2, events("google_attr_start").size());
        assertEquals(2, events("referrer_service_finished").size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void countryComesFromAdSdkAndInitConfig() {
        // Guards the next check, which would pass vacuously with an empty locale country.
        assertFalse(Locale.getDefault().getCountry().isEmpty());
        assertEquals(Locale.getDefault().getCountry(), IDT.getCountryString());
        assertEquals("1", IDT.getCountry());
        // Changes the switch on the server and reloads the init config, so getCountry follows the
        // server's value.
        setInit("country", new JsonPrimitive("2"));
        assertEquals("2", IDT.getCountry());
    }

    @Test
    public void pollStartsAt5sRepeatsEvery3sAtMost25Times() throws Exception {
        resetPollCount();
        // One millisecond short of 5 s makes no call, and the first comes at exactly 5 s.
        main.idleFor(Duration.ofMillis(4999));
        assertEquals(0, adjustCalls("getAttribution"));
        main.idleFor(Duration.ofMillis(1));
        assertEquals(1, adjustCalls("getAttribution"));
        main.idleFor(Duration.ofSeconds(3));
        assertEquals(2, adjustCalls("getAttribution"));
        // Five minutes would allow about 100 more ticks at 3 s, but the count stops at 25.
        main.idleFor(Duration.ofMinutes(5));
        assertEquals(25, adjustCalls("getAttribution"));
        // No attribution was given, so the adid stays unset.
        assertEquals("", stored(StatisticsHelper.KEY_ADID_ADJUST));
    }

    @Test
    public void firstAttributionValuesWinAndNetworkStopsPoll() throws Exception {
        resetPollCount();
        // With an empty network, the adid and campaign are stored, but no end event is sent and
        // polling goes on.
        Adjust.setTestAttribution(attribution("", "ad1", "c1"));
        main.idleFor(Duration.ofSeconds(5));
        assertEquals("ad1", stored(StatisticsHelper.KEY_ADID_ADJUST));
        assertEquals("c1", stored(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST));
        assertEquals("", stored(StatisticsHelper.KEY_ATTRIBUTION_ADJUST));
        assertEquals(0, events("adjust_attr_end").size());

        // The next poll, 3 s later, gives a network: the network is stored, the campaign stays c1
        // because the first value wins, and polling stops.
        Adjust.setTestAttribution(attribution("net", "", "c2"));
        main.idleFor(Duration.ofSeconds(3));
        assertEquals("net", stored(StatisticsHelper.KEY_ATTRIBUTION_ADJUST));
        assertEquals("c1", stored(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST));
        // The event reports "novalue" for adId, since this attribution's adid is empty, although
        // ad1 stays stored.
        assertEquals("novalue", events("adjust_attr_end").get(0).getString("adId"));
        main.idleFor(Duration.ofMinutes(1));
        // Still 2 calls a minute later, so a network stops the poll.
        assertEquals(2, adjustCalls("getAttribution"));

        // Init again with new values changes nothing stored, sends no second end event and starts
        // no new poll.
        AdjustAttrManager.getInstance().init(app);
        Adjust.setTestAttribution(attribution("other", "ad2", "c3"));
        idle();
        assertEquals("net", stored(StatisticsHelper.KEY_ATTRIBUTION_ADJUST));
        assertEquals("ad1", stored(StatisticsHelper.KEY_ADID_ADJUST));
        assertEquals(1, events("adjust_attr_end").size());
        main.idleFor(Duration.ofMinutes(1));
        assertEquals(2, adjustCalls("getAttribution"));
    }

    @Test
    public void emptyGaidIsReadAgainAndKeptGaidSkipsRead() throws Exception {
        Adjust.setTestGoogleAdId("");
        readGaid();
        // An empty id leads to a second read within the same readGaid, giving 2 calls.
        assertEquals(2, adjustCalls("getGoogleAdId"));
        Adjust.setTestGoogleAdId("g1");
        readGaid();
        assertEquals("g1", stored(StatisticsHelper.KEY_GAID_ADJUST));
        Adjust.setTestGoogleAdId("g2");
        readGaid();
        // Once g1 is kept, a further readGaid makes no call, so the count stays 3 and g2 is never
        // stored.
        assertEquals(3, adjustCalls("getGoogleAdId"));
        assertEquals("g1", stored(StatisticsHelper.KEY_GAID_ADJUST));
    }

    @Test
    public void referrerEmptyOrFailedReadStoresNothing() throws Exception {
        installPlayStore();
        // First an empty referrer, then a read that throws: neither stores anything or sends a
        // success event.
        referrer = "";
        GoogleAttrManager.getInstance().getAttrInfo();
        idle();
        referrer = null;
        GoogleAttrManager.getInstance().getAttrInfo();
        idle();
        assertEquals("", stored(StatisticsHelper.KEY_ATTRIBUTION_GOOGLE));
        assertEquals(0, events("referrer_service_success").size());
        assertEquals(1, events("referrer_service_exception").size());
        // Index 0 is the app start's event; both later attempts finish with code "0", even the one
        // that threw.
        assertEquals("0", events("referrer_service_finished").get(1).getString("code"));
        assertEquals("0", events("referrer_service_finished").get(2).getString("code"));
        // Each attempt unbinds its connection, giving two unbinds in all.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
