/*
 * Drives RedPacketServiceV3 against the test server. syntheticCheck counts merges down to a fetch
 * of a win config, handleRedPacketClick claims that config, and add2048Count reports merges; the
 * results are read back from the bridge messages the service posts. Fetches and claims answer
 * asynchronously, so merge() and click() count the existing messages of their kind, act, wait for
 * one more and return the newest. A server refusal and a setInit change stay in force for the rest
 * of a test, which is why each refusal is lifted in a finally block.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valrera.android.GameTest;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RedPacketFlowTest extends GameTest {
    /**
     * Requested once per fetched win config, so its count shows how many fetches reached the
     * server.
     */
    private static final String REPORT = "osea/xigua/gate/reportV1";
    /**
     * The claim request; its body carries the rewardType.
     */
    private static final String REWARD = "osea/xigua/gate/rewardV1";
    /**
     * The 2048 report; a refusal here must leave every count untouched.
     */
    private static final String GATES = "osea/xigua/reportSpecialGateCount";
    private RedPacketServiceV3 rp;

    @Before
    public void service() {
        // Looked up before each test.
        rp = ServiceManager.getService(RedPacketServiceV3.class);
    }

    private JSONObject last(String name) {
        // Returns the newest message of that name. It fails with an index error if none was
        // posted, because get(-1) is out of range.
        List<JSONObject> all = bridge(name);
        return all.get(all.size() - 1);
    }

    /** Merges until the countdown fetches a reward config; returns its redpacket_config. */
    private JSONObject merge() {
        // Counted first, so the wait below needs a new config message and not one left over from
        // an earlier fetch.
        int n = bridge("redpacket_config").size();
        // Each call uses up one merge. The empty loop stops when the countdown reports 0, which is
        // the call that starts the fetch.
        while (rp.syntheticCheck() > 0) {
        }
        waitFor(() -> bridge("redpacket_config").size() > n);
        return last("redpacket_config");
    }

    /** The game's claim without a video; returns its redpacket_got. */
    private JSONObject click(String id) {
        // Counted the same way as in merge(), so an answer to an earlier claim is not taken as
        // this one.
        int n = bridge("redpacket_got").size();
        rp.handleRedPacketClick(id, false);
        waitFor(() -> bridge("redpacket_got").size() > n);
        return last("redpacket_got");
    }

    /** Requests of this test's player for that action. */
    private static long asked(String action) {
        // Filtering on this device's UUID keeps other players' requests on the same server out of
        // the count.
        return server.requests(action).stream()
                .filter(b -> b.get("uuid").getAsString().equals(DeviceUtil.getUUID())).count();
    }

    private static String text(int id) {
        return ValreRaApplication.mApplication.getString(id);
    }

    @Test
    public void startLoadsInitConfigRedPacketConfigAndAccount() throws Exception {
        // The init config puts this player in group B, with business open and a control amount of
        // 300.
        assertEquals("B", XSBusiSdk.getAB());
        assertTrue(XSBusiSdk.isBusiOpen());
        assertEquals(300, IDT.getControlAmount(), 0);
        assertTrue(rp.isConfigReady());
        assertEquals(2, json(rp.getConfig()).getJSONObject("data").getInt("fullVideo3"));
        // The account is loaded exactly once during start.
        assertEquals(1, asked("osea/account/info"));
        click(merge().getJSONObject("config").getString("configId"));
        // Running onCreate again and waiting for start shows that the 1000 just claimed is read
        // back after a restart.
        ValreRaApplication.mApplication.onCreate();
        awaitStart();
        assertEquals("1000", XSBusiSdk.getCashAmount());
    }

    @Test
    public void combineCountdownFetchesFirstWinConfig() throws Exception {
        // Three calls count down 2, 1, 0, and the one that reaches 0 starts the fetch.
        assertEquals(2, rp.syntheticCheck());
        assertEquals(1, rp.syntheticCheck());
        assertEquals(0, rp.syntheticCheck());
        waitFor(() -> !bridge("redpacket_config").isEmpty());
        JSONObject r = last("redpacket_config");
        assertEquals(0, r.getInt("code"));
        JSONObject c = r.getJSONObject("config");
        assertEquals(7, c.getInt("realSource"));
        assertEquals(1, c.getInt("times"));
        assertEquals("1000", c.getString("value"));
        // the waiting config freezes the countdown
        assertEquals(0, rp.syntheticCheck());
        assertEquals(1, asked(REPORT));
    }

    @Test
    public void claimWithoutAdPaysThroughServer() throws Exception {
        JSONObject c = merge().getJSONObject("config");
        assertFalse(c.getBoolean("hasExtraRewardv2"));
        String id = c.getString("configId");
        // Cleared first, so the assertion below proves that the claim set it.
        WithdrawServiceV5.isExpired = false;
        JSONObject got = click(id);
        assertEquals(0, got.getInt("code"));
        assertEquals("1000", got.getString("amount"));
        assertEquals(id, got.getString("configId"));
        // A claim without an ad raises both the total and the daily success counts to 1 and sets
        // cash to the 1000 paid.
        assertEquals(1, XSBusiSdk.getSUCCCount());
        assertEquals(1, rp.getDailySUCCount());
        assertEquals("1000", XSBusiSdk.getCashAmount());
        assertTrue(WithdrawServiceV5.isExpired);
        assertEquals("0", server.requests(REWARD).get(server.requests(REWARD).size() - 1)
                .get("rewardType").getAsString());
        // used up
        assertEquals(text(R.string.not_found_red_config), click(id).getString("msg"));
    }

    @Test
    public void report2048CountsAfterServerAccepts() throws Exception {
        // The count rises only after the server accepts the report, so right after the call it is
        // still 0.
        rp.add2048Count();
        assertEquals(0, rp.get2048Count());
        waitFor(() -> rp.get2048Count() == 1);
        assertEquals(1, bridge("synthetic_count").size());
        assertEquals(1, events("ONBEAR").size());
        // The first report is logged as ONBEAR, plus an ONBEAR_1 event carrying source "0".
        assertEquals("0", events("ONBEAR_1").get(0).getString("source"));
        assertEquals(1, rp.getDailyBearCount());
    }

    @Test
    public void combineTipAndExtraRewardRotation() throws Exception {
        rp.checkNextRedPacketCombineCount();
        // rate 3 of the first rule is not a configured tip [1, 2]
        assertEquals(0, last("ShowCombineTip").getInt("diff"));
        setInit("combineTip", JsonParser.parseString("[1, 3]"));
        // With tips [1, 3], the same rate 3 now matches and is shown as a diff of 3.
        rp.checkNextRedPacketCombineCount();
        assertEquals(3, last("ShowCombineTip").getInt("diff"));

        // forceCfgs: from win 1, gaps 3 then 5, cycling
        assertFalse(rp.hasExtraReward(2, true));
        assertTrue(rp.hasExtraReward(3, false));
        assertNull(DataCenter.getString("LAST_FORCE_INFO", null));
        assertTrue(rp.hasExtraReward(3, true));
        assertEquals("1_0_3", DataCenter.getString("LAST_FORCE_INFO", null));
        // Trace: wins 3, 8 and 11 match (3 + 5 = 8 and 8 + 3 = 11), and the middle field of
        // LAST_FORCE_INFO goes 0, 1, 0 as the gaps alternate.
        assertFalse(rp.hasExtraReward(7, true));
        assertTrue(rp.hasExtraReward(8, true));
        assertEquals("1_1_8", DataCenter.getString("LAST_FORCE_INFO", null));
        assertTrue(rp.hasExtraReward(11, true));
        assertEquals("1_0_11", DataCenter.getString("LAST_FORCE_INFO", null));
    }

    @Test
    public void dailyCountsResetOnNewDay() throws Exception {
        // A stored date that differs from today makes both daily getters return 0, even though 4
        // is stored.
        DataCenter.putInt("SUC_DAILY_COUNT", 4);
        DataCenter.putString("SUC_DAILY_DATE", "20-01-01");
        DataCenter.putInt("key_bear_count", 4);
        DataCenter.putString("key_bear_date", "20-01-01");
        assertEquals(0, rp.getDailySUCCount());
        assertEquals(0, rp.getDailyBearCount());
        rp.addDailySUCCount();
        rp.addDailySUCCount();
        assertEquals(2, rp.getDailySUCCount());
        // Restoring the old date makes the next claim restart the day's count, which gives 1
        // instead of 3.
        DataCenter.putString("SUC_DAILY_DATE", "20-01-01");
        click(merge().getJSONObject("config").getString("configId"));
        assertEquals(1, rp.getDailySUCCount());
    }

    @Test
    public void laterWinsUseSource1AndFlag300GoesOnce() throws Exception {
        // The second win comes from source 1 as the second time and pays 800, lifting cash to 1000
        // + 800 = 1800.
        click(merge().getJSONObject("config").getString("configId"));
        JSONObject c = merge().getJSONObject("config");
        assertEquals(1, c.getInt("realSource"));
        assertEquals(2, c.getInt("times"));
        JSONObject got = click(c.getString("configId"));
        assertEquals("800", got.getString("amount"));
        assertEquals("1800", XSBusiSdk.getCashAmount());
        assertEquals(2, XSBusiSdk.getSUCCCount());
        assertEquals(2, rp.getDailySUCCount());
        // Money is logged at each fetch with the balance held at that moment, so this third fetch
        // is what records the 1800.
        merge();
        // balance 0, then 1000 (first above controlAmount 300), then 1800
        List<JSONObject> money = events("Money");
        assertEquals(3, money.size());
        // Only the first balance above 300 carries FLAG300; 1800 is also above 300 but gets no
        // flag.
        assertFalse(money.get(0).has("FLAG300"));
        assertEquals("1", money.get(1).getString("FLAG300"));
        assertEquals("1000", money.get(1).getString("balance"));
        assertFalse(money.get(2).has("FLAG300"));
    }

    @Test
    public void countdownFollowsCombineRules() throws Exception {
        // default second rule from win 4: type 2, rate 3, rate2 6 gives 3..5
        DataCenter.putInt("DT_SUC_COUNT", 4);
        // The countdown is drawn at random, so sets of sampled first values are compared rather
        // than single calls.
        assertEquals(Set.of(2, 3, 4), sampleCountdowns());
        setInit("combineRules", JsonParser.parseString(
                "[{\"times\":[-1,-1],\"type\":2,\"rate\":3,\"rate2\":4}]"));
        assertEquals(Set.of(2, 3), sampleCountdowns());
        // A rule of type 9 with rate 7 gives the same first value, 2, in every sample.
        setInit("combineRules", JsonParser.parseString("[{\"times\":[-1,-1],\"type\":9,\"rate\":7}]"));
        assertEquals(Set.of(2), sampleCountdowns());
        // No sample reaches 0, so no fetch is ever reported.
        assertEquals(0, asked(REPORT));
    }

    private Set<Integer> sampleCountdowns() {
        Set<Integer> seen = new HashSet<>();
        // Sixty draws make missing one of three values very unlikely: (2/3)^60 is about 2.7e-11
        // per value.
        for (int i = 0; i < 60; i++) {
            // Removing the stored countdown makes each call draw a new one instead of counting the
            // old one down.
            DataCenter.remove("remaining_count");
            seen.add(rp.syntheticCheck());
        }
        return seen;
    }

    @Test
    public void countdownStopsWhileBusinessIsOff() {
        // With business off, every call returns 0 without storing a countdown or starting a fetch.
        setInit("busiOpen", new JsonPrimitive(false));
        for (int i = 0; i < 4; i++) {
            assertEquals(0, rp.syntheticCheck());
        }
        assertEquals(-1, DataCenter.getInt("remaining_count", -1));
        assertEquals(0, asked(REPORT));
    }

    @Test
    public void fetchDropsRepeatsRefusesSecondSource7AndRecoversFromErrors() throws Exception {
        rp.getWinRewardConfig(1);
        // The repeated request for source 1 is dropped, so only one config message arrives.
        rp.getWinRewardConfig(1);
        waitFor(() -> bridge("redpacket_config").size() == 1);
        assertEquals(1, XSBusiSdk.getSUCCCount());
        // A request for source 7 after a win is refused at once with got_new_reward and sends no
        // report, as the final count of 2 shows.
        rp.getWinRewardConfig(7);
        assertEquals(text(R.string.got_new_reward), last("redpacket_config").getString("msg"));
        // The server refuses the next fetch with 500, and its message reaches the game with code
        // -1.
        server.refuse(REPORT, 500, "busy");
        try {
            JSONObject r = merge();
            assertEquals(-1, r.getInt("code"));
            assertEquals("busy", r.getString("msg"));
        } finally {
            server.refuse(REPORT, 0, null);
        }
        // a failed fetch lets the countdown run again
        assertEquals(2, rp.syntheticCheck());
        // Three config messages: the first win, the source 7 refusal and the busy error.
        assertEquals(3, bridge("redpacket_config").size());
        assertEquals(2, asked(REPORT));
    }

    @Test
    public void claimErrorPathsKeepConfigForRetry() throws Exception {
        String id = merge().getJSONObject("config").getString("configId");
        JSONObject r = click("nope");
        assertEquals(-1, r.getInt("code"));
        assertEquals(text(R.string.not_found_red_config), r.getString("msg"));

        // Group A refuses a claim without video with -1 before any claim request is sent.
        setInit("ab", new JsonPrimitive("A"));
        assertEquals(-1, click(id).getInt("code"));
        assertEquals(0, asked(REWARD));
        setInit("ab", new JsonPrimitive("B"));

        // The server's own refusal message is passed on to the game; a refusal with an empty
        // message falls back to network_error_check.
        server.refuse(REWARD, 1001, "denied");
        try {
            r = click(id);
            assertEquals(-1, r.getInt("code"));
            assertEquals("denied", r.getString("msg"));
            server.refuse(REWARD, 0, "");
            assertEquals(text(R.string.network_error_check), click(id).getString("msg"));
        } finally {
            server.refuse(REWARD, 0, null);
        }

        String url = XSBusi.baseUrl;
        String port = ":" + server.port() + "/";
        int n;
        // This socket listens but never accepts, so a request sent to it gets no answer until the
        // socket closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            int closed;
            // Binding port 0 and then closing the socket leaves a port with no listener, so the
            // claim fails to connect.
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            XSBusi.baseUrl = url.replace(port, ":" + closed + "/");
            r = click(id);
            assertEquals(-1, r.getInt("code"));
            assertEquals(text(R.string.network_error_check), r.getString("msg"));

            XSBusi.baseUrl = url.replace(port, ":" + silent.getLocalPort() + "/");
            n = bridge("redpacket_got").size();
            rp.handleRedPacketClick(id, false);
            // Restored right after the call, because the request has already gone to the silent
            // port.
            XSBusi.baseUrl = url;
            idle();
            assertEquals(n, bridge("redpacket_got").size());
            // After five seconds on the main looper, the service stops waiting and answers -4 with
            // red_receiving, under a different configId.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            r = last("redpacket_got");
            assertEquals(-4, r.getInt("code"));
            assertEquals(text(R.string.red_receiving), r.getString("msg"));
            assertNotEquals(id, r.getString("configId"));
        } finally {
            XSBusi.baseUrl = url;
        }
        // the real answer still comes once the silent server closes
        waitFor(() -> bridge("redpacket_got").size() == n + 2);
        // That late answer is an error, code -1.
        assertEquals(-1, last("redpacket_got").getInt("code"));

        // None of these failures used up the config: the final claim pays the full 1000.
        r = click(id);
        assertEquals(0, r.getInt("code"));
        assertEquals("1000", r.getString("amount"));
    }

    @Test
    public void refused2048ReportCountsNothing() {
        server.refuse(GATES, 500, "busy");
        try {
            rp.add2048Count();
            // Waits until the refused report has reached the server before the refusal is lifted.
            waitFor(() -> asked(GATES) == 1);
        } finally {
            server.refuse(GATES, 0, null);
        }
        rp.add2048Count();
        waitFor(() -> !bridge("synthetic_count").isEmpty());
        // idle lets any late effect of the refused report arrive; the counts then show that only
        // the accepted report was counted.
        idle();
        assertEquals(1, rp.get2048Count());
        assertEquals(1, rp.getDailyBearCount());
        assertEquals(1, bridge("synthetic_count").size());
    }
}
