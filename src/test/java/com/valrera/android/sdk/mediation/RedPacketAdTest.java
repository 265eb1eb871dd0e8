/*
 * Checks red packet claims made through rp() together with the AppLovin MAX and Billow ad test
 * hooks, asserting which ad is shown for each claim and what code, source, amount and rewardType
 * come back. Each test starts the game, then fetches configs one at a time with fetch() and claims
 * each inside claim(), so every claim uses the config fetched just before it. The SDK test setters
 * are static, so a setting made for one claim still holds for the claims after it unless the test
 * changes it again.
 */
package com.valrera.android.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.billow.sdk.BillowSdk;
import com.google.gson.JsonPrimitive;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RedPacketAdTest extends AdTestBase {
    /**
     * Reads the string from the running application, so the message checks follow the current
     * resource text.
     */
    private static String text(int id) {
        return ValreRaApplication.mApplication.getString(id);
    }

    @Test
    public void videoClickShowsRewardAdThenClaimsDoubled() throws Exception {
        startGame();
        JSONObject c1 = fetch();
        // The first win has source 7 and pays 1000 with no reward video played, even though the
        // click asks for a video.
        JSONObject g = claim(() -> rp().handleRedPacketClick(id(c1), true));
        assertEquals("0 7 1000", g.getInt("code") + " " + g.getInt("source") + " " + g.getString("amount"));
        assertEquals(0, rewardType());
        assertTrue(bridge("reward_video_play").isEmpty());

        JSONObject c2 = fetch();
        // The second win has source 1. Its base of 800, seen when the ad closes early, doubles to
        // 1600 after one MAX rewarded show, with rewardType 1.
        g = claim(() -> rp().handleRedPacketClick(id(c2), true));
        assertEquals("0 1 1600", g.getInt("code") + " " + g.getInt("source") + " " + g.getString("amount"));
        assertEquals(1, rewardType());
        assertEquals(1, bridge("reward_video_play").size());
        assertEquals(1, maxShows("Rewarded"));
    }

    @Test
    public void watchedVideoIsClaimedOnceWhenTheNextMaxLoadFails() throws Exception {
        startGame();
        JSONObject c1 = fetch();
        claim(() -> rp().handleRedPacketClick(id(c1), true));
        JSONObject c2 = fetch();
        JSONObject g = claim(() -> {
            rp().handleRedPacketClick(id(c2), true);
            // Set after the click, so the ad for this claim still loads and only the following MAX
            // load answers 204.
            AppLovinSdk.setTestLoad(0, 204);
        });
        assertEquals("0 1600", g.getInt("code") + " " + g.getString("amount"));
        // The wait and idle give the failing reload time to run. The checks then show it adds no
        // third claim message, no extra reward request and no toast.
        Thread.sleep(300);
        idle();
        assertEquals(2, bridge("redpacket_got").size());
        assertEquals(2, mine("osea/xigua/gate/rewardV1").size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rewardAdClosedBeforeItRewardsClaimsTheBaseReward() throws Exception {
        startGame();
        JSONObject c1 = fetch();
        claim(() -> rp().handleRedPacketClick(id(c1), true));
        // With the MAX ad closing unwatched, the claim falls back to the 800 base and rewardType
        // 0, yet the rewarded show still counts.
        AppLovinSdk.setTestWatched(false);
        JSONObject c2 = fetch();
        JSONObject g = claim(() -> rp().handleRedPacketClick(id(c2), true));
        assertEquals("0 800", g.getInt("code") + " " + g.getString("amount"));
        assertEquals(0, rewardType());
        assertEquals(1, maxShows("Rewarded"));
        // An unwatched Billow reward_video2 reports play and then error to the listener list got.
        BillowSdk.setTestWatched(false);
        show(ad("reward_video2"));
        assertEquals(List.of("play", "error"), got);
    }

    @Test
    public void extraRewardClickPicksFullOrRewardVideoByFullVideo3AndBidding() throws Exception {
        setInit("qtsOpen", new JsonPrimitive(true));
        server.settings.getAsJsonObject("reward").addProperty("videoMultipleEvery", 1);
        setInit("bidding", new JsonPrimitive(true));
        // MAX loads at 0.01 and Billow at 20, which the bidding result reports as 0.02. Billow
        // therefore wins, and the full video shows through Full2.
        AppLovinSdk.setTestLoad(0.01, 0);
        BillowSdk.setTestLoad(20, 0);
        startGame();
        JSONObject c1 = fetch();
        // With videoMultipleEvery 1, the very first win already carries the extra reward and a
        // full video.
        assertTrue(c1.getBoolean("hasExtraRewardv2") && c1.getBoolean("isFullVideo"));
        JSONObject g = claim(() -> rp().handleRedPacketClick(id(c1), false));
        JSONObject b = events("BIDDING_RESULT").get(0);
        assertEquals("0.01 0.02 full_video2", b.getString("ad_cpm_max") + " " + b.getString("ad_cpm_kwai")
                + " " + b.getString("ad_type"));
        assertEquals(1, events("Full2_LOAD_SHOW_SUCESS").size());
        assertEquals("0 2000", g.getInt("code") + " " + g.getString("amount"));
        assertEquals(1, rewardType());

        // With bidding off, the full video goes straight to a MAX interstitial and logs no bidding
        // result, which is why only two results exist at the end.
        setInit("bidding", new JsonPrimitive(false));
        JSONObject c2 = fetch();
        claim(() -> rp().handleRedPacketClick(id(c2), false));
        assertEquals(1, maxShows("Interstitial"));

        setInit("bidding", new JsonPrimitive(true));
        JSONObject c3 = fetch();
        // The third config has the extra reward but no full video, so the bid is made for
        // reward_video2 instead.
        assertTrue(c3.getBoolean("hasExtraRewardv2") && !c3.getBoolean("isFullVideo"));
        claim(() -> rp().handleRedPacketClick(id(c3), false));
        assertEquals("reward_video2", events("BIDDING_RESULT").get(1).getString("ad_type"));
        assertEquals(1, events("Reward2_LOAD_SHOW_SUCESS").size());
        assertEquals(2, events("BIDDING_RESULT").size());
    }

    @Test
    public void upgradeClickClaimsWithRewardTypeZeroAndRejectsSecondClick() throws Exception {
        startGame();
        JSONObject c1 = fetch();
        // An upgrade click without video is refused with -6000 and leaves the config in place, so
        // the same id can still be claimed on the next line.
        assertEquals(-6000, claim(() -> rp().handleRedPacketClickUpgrate(id(c1), false)).getInt("code"));
        JSONObject g = claim(() -> rp().handleRedPacketClickUpgrate(id(c1), true));
        assertEquals("0 1000", g.getInt("code") + " " + g.getString("amount"));
        assertTrue(bridge("reward_video_play").isEmpty());

        JSONObject c2 = fetch();
        // An upgrade claim plays the reward video yet still pays only the 800 base, with
        // rewardType 0.
        g = claim(() -> rp().handleRedPacketClickUpgrate(id(c2), true));
        assertEquals("0 800", g.getInt("code") + " " + g.getString("amount"));
        assertEquals(0, rewardType());
        assertEquals(1, bridge("reward_video_play").size());

        JSONObject c3 = fetch();
        assertTrue(c3.getBoolean("hasExtraRewardv2"));
        // Started outside claim(), so the plain click that follows finds this claim still in
        // progress and is refused.
        rp().handleRedPacketClickUpgrate(id(c3), false);
        g = claim(() -> rp().handleRedPacketClick(id(c3), false));
        assertEquals(-1 + text(R.string.red_receiving), g.getInt("code") + g.getString("msg"));
        // An empty action only waits for the pending upgrade's answer: 500, after the second video
        // play.
        g = claim(() -> { });
        assertEquals("0 500", g.getInt("code") + " " + g.getString("amount"));
        assertEquals(0, rewardType());
        assertEquals(2, bridge("reward_video_play").size());
        g = claim(() -> rp().handleRedPacketClickUpgrate("none", true));
        assertEquals(-1 + text(R.string.not_found_red_config), g.getInt("code") + g.getString("msg"));
    }

    @Test
    public void cooldownFailedAdAndWatchedAdClaimByGroup() throws Exception {
        // Every MAX load answers 204 until it is reset for the last claim.
        AppLovinSdk.setTestLoad(0, 204);
        setInit("ab", new JsonPrimitive("A"));
        startGame();
        // Showing reward_video2 once and then setting adCd to 60 puts the next video click inside
        // the cooldown: code -3, source 7.
        show(ad("reward_video2"));
        setInit("adCd", new JsonPrimitive(60));
        JSONObject c1 = fetch();
        assertEquals("-3 7", code(claim(() -> rp().handleRedPacketClick(id(c1), true))));
        // With no cooldown, group A without a MAX ad fails the claim with -2 and the video_fail
        // text.
        setInit("adCd", new JsonPrimitive(0));
        JSONObject g = claim(() -> rp().handleRedPacketClick(id(c1), true));
        assertEquals("-2 7" + text(R.string.video_fail), code(g) + g.getString("msg"));

        // Group B pays the 800 base with rewardType 0 instead and reports video_fail only as a
        // toast, which appears after idle.
        setInit("ab", new JsonPrimitive("B"));
        JSONObject c2 = fetch();
        g = claim(() -> rp().handleRedPacketClick(id(c2), true));
        assertEquals("0 1 800", code(g) + " " + g.getString("amount"));
        assertEquals(0, rewardType());
        idle();
        assertEquals(text(R.string.video_fail), ShadowToast.getTextOfLatestToast());

        setInit("ab", new JsonPrimitive("A"));
        // Once MAX loads again, group A claims normally with source 1, paying 500 with rewardType
        // 0.
        AppLovinSdk.setTestLoad(0, 0);
        JSONObject c3 = fetch();
        g = claim(() -> rp().handleRedPacketClick(id(c3), true));
        assertEquals("0 1 500", code(g) + " " + g.getString("amount"));
        assertEquals(0, rewardType());
    }

    @Test
    public void insertionAdShowsOnTheClaimAfterAFlaggedVideoClaim() throws Exception {
        setInit("answerInsertion", new JsonPrimitive(true));
        // The loop shows that with this config the interstitial appears only after the third
        // claim.
        setInit("insertionConfig", new JsonPrimitive("10_2,30_4"));
        startGame();
        for (int win = 1; win <= 3; win++) {
            JSONObject c = fetch();
            assertEquals(0, claim(() -> rp().handleRedPacketClick(id(c), true)).getInt("code"));
            // idle lets an interstitial queued after a claim show before it is counted.
            idle();
            assertEquals(win == 3 ? 1 : 0, maxShows("Interstitial"));
        }
        // Two rewarded shows, not three, because the first win (source 7) plays no video.
        assertEquals(2, maxShows("Rewarded"));
    }

    /**
     * Joins code and source into one string so a single assertion covers both, for example "-3 7".
     */
    private static String code(JSONObject g) throws Exception {
        return g.getInt("code") + " " + g.getInt("source");
    }
}
