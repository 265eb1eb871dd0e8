package com.valrera.android.sdk.mediation;

import com.google.gson.JsonObject;
import com.valrera.android.GameTest;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.max.KwaiADFullManager;
import com.valrera.android.sdk.mediation.max.KwaiADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxADFullManager;
import com.valrera.android.sdk.mediation.max.MaxADRewardManager;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Fresh ad managers per test, a recording ad callback and the game's claim steps. */
abstract class AdTestBase extends GameTest {
    /** What the ad callbacks said: play, over, error, cd. */
    final List<String> got = new ArrayList<>();

    @Before
    public void freshManagers() throws Exception {
        for (Class<?> c : new Class<?>[]{MaxADRewardManager.class, MaxADFullManager.class,
                KwaiADRewardManager.class, KwaiADFullManager.class}) {
            Field f = c.getDeclaredField("adManager");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static AdData ad(String type) {
        AdData d = new AdData();
        d.setType(type);
        return d;
    }

    void show(AdData d) {
        start(d);
        idle();
    }

    /** The game asks for an ad; nothing runs until the looper does. */
    void start(AdData d) {
        XSAdSdk.showAd(d, new XSAdSdk.VideoRewardCallback() {
            public void onAdPlay() { got.add("play"); }
            public void onAdOver() { got.add("over"); }
            public void onAdError() { got.add("error"); }
            public void onAdCD() { got.add("cd"); }
        });
    }

    static RedPacketServiceV3 rp() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    /** Merges until a reward config arrives; returns its config. */
    JSONObject fetch() {
        int n = bridge("redpacket_config").size();
        while (rp().syntheticCheck() > 0) {
        }
        waitFor(() -> bridge("redpacket_config").size() > n);
        return bridge("redpacket_config").get(n).optJSONObject("config");
    }

    /** Runs a click and returns the first redpacket_got after it. */
    JSONObject claim(Runnable click) {
        int n = bridge("redpacket_got").size();
        click.run();
        waitFor(() -> bridge("redpacket_got").size() > n);
        return bridge("redpacket_got").get(n);
    }

    static String id(JSONObject config) {
        return config.optString("configId");
    }

    /** This player's requests of that action. */
    static List<JsonObject> mine(String action) {
        return server.requests(action).stream()
                .filter(b -> DeviceUtil.getUUID().equals(b.get("uuid").getAsString()))
                .collect(Collectors.toList());
    }

    static int rewardType() {
        List<JsonObject> l = mine("osea/xigua/gate/rewardV1");
        return l.get(l.size() - 1).get("rewardType").getAsInt();
    }

    static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.joining("\n"));
    }

    /** MAX impressions of that format ("Rewarded", "Interstitial"). */
    static long maxShows(String format) {
        return events("ad_impression").stream().filter(e -> format.equals(e.optString("ad_format"))).count();
    }
}
