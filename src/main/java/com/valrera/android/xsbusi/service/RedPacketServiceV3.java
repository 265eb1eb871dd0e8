/*
 * Runs a red-packet reward flow for a merge game: syntheticCheck counts merges down in DataCenter,
 * and when the count reaches zero it asks the server for a reward config through
 * getWinRewardConfig. The config built from the reply is cached in rewardConfigMap under its
 * configId and sent to the bridge as "redpacket_config". A click goes through
 * handleRedPacketClick, handleRedPacketClickUpgrate or the one-argument getRedPacketReward, which
 * may show an ad through XSAdSdk before the four-argument getRedPacketReward claims the amount.
 * The reward outcomes of those paths end in sendRedPacketRewardCallback ("redpacket_got"). The
 * static isGetConfig flag, doingRewardTimes and rewardDoingIds stop overlapping fetches and
 * claims, and the daily counters reset when a yy-MM-dd stamp from TimeService changes.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {
    /**
     * DataCenter key for a counter that report2048 raises by one only after the server accepts the
     * report.
     */
    public static final String KEY_2048_COUNT = "2048_count";
    /**
     * Day stamp for the daily and bear counters: two times fall on the same day exactly when their
     * formatted strings are equal.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    /**
     * DataCenter key for the total number of claimed wins, which is the base for every win number
     * (gateNumber) sent to the server.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    /**
     * Set true by syntheticCheck when its countdown reaches zero. While it is true, syntheticCheck
     * returns 0 without counting. Failure branches clear it, and so does the start of a claim.
     */
    public static volatile boolean isGetConfig = false;
    /**
     * DataCenter key holding "start_index_time" as written by saveLastForce and parsed by
     * hasExtraReward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    /**
     * DataCenter key for merges left before the next config fetch; a missing value reads as -1 and
     * means a fresh cycle.
     */
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    private static final String KEY_BEAR_COUNT = "key_bear_count";
    private static final String KEY_BEAR_DATE = "key_bear_date";
    private static final String KEY_300_REPORT = "REPORT_300";
    public static String KEY_USER_LEVEL = "USER_LEVEL";
    private volatile boolean redPacketOpen;
    /**
     * Reported by isExpired. It starts true and becomes false after the first successful config
     * update, and nothing in this class sets it back.
     */
    private boolean expired = true;
    /**
     * Configs waiting to be claimed, keyed by configId. Entries are added when a config request
     * succeeds and removed only after a claim returns an amount and balance.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds whose claim is in progress. The one-argument claim paths reject an id already in
     * this set with the red_receiving message.
     */
    private Set<String> rewardDoingIds = new HashSet<>();
    /**
     * Together with isBusiness, caches XSBusiSdk.isBusiOpen() on the first syntheticCheck call, so
     * later changes to that value are not seen.
     */
    private volatile boolean isGotBusiness = false;
    private volatile boolean isBusiness = false;
    /**
     * -1 when idle; otherwise holds the win number of the config request in flight.
     */
    private int doingRewardTimes = -1;
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    /**
     * Always returns 0.
     */
    public int getWithdrawLimit() {
        return 0;
    }

    public String getConfig() {
        // Serializes the config inherited from BaseService with fastjson, as it currently stands.
        return JSON.toJSONString(config);
    }





    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }





    /**
     * Fallback result. It is posted 5 s after a claim request starts and is cancelled by
     * sendRedPacketRewardCallback. If it fires first, the bridge gets code -4 with the
     * red_receiving message and a new random UUID as configId, so the game is answered even while
     * the request is still pending.
     */
    private Runnable redPacketDoudiTask = new Runnable() {
        @Override
        public void run() {
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-4
                    , ValreRaApplication.mApplication.getString(R.string.red_receiving)
                    , UUID.randomUUID().toString(), 1, "0");
            sendRedPacketRewardCallback(rewardResult);
        }
    };
    /**
     * Handler() binds to the Looper of the thread that builds this service, so the fallback task
     * runs on that thread and that thread must have a Looper.
     */
    private Handler mHandler = new Handler();

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        // Clears the in-flight win number so that a later request for the same win is no longer
        // dropped.
        doingRewardTimes = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    /**
     * 合成
     */
    public synchronized int syntheticCheck() {
        // Synchronized, so reading, decrementing and storing the remaining count happen as one
        // step when called from several threads.
        if (!isGotBusiness) {
            isGotBusiness = true;
            isBusiness = XSBusiSdk.isBusiOpen();
        }
        if (!isBusiness) {
            return 0;
        }

        // While a fetch or an unclaimed config is pending, merges are not counted and the caller
        // sees 0.
        if (isGetConfig) {
            return 0;
        }
        // Example: no stored value and a rate of 3 gives 2, which is stored. The next calls give 1
        // and then 0. At 0 a fresh rate is stored for the next cycle and a fetch starts: source 7
        // before the first win, source 1 after it.
        int leftCount = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if(leftCount == -1){
            leftCount = getCombineRateNew();
            leftCount -= 1;
        }else {
            leftCount -= 1;
        }
        if (leftCount <= 0) {
            isGetConfig = true;
            DataCenter.putInt(KEY_REMAINING_COUNT, getCombineRateNew());
            getWinRewardConfig(getSUCCCOUNT() <= 0 ? 7 : 1);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, leftCount);
        }
        // Returns the count after this merge; 0 or less means a config fetch was started.
        return leftCount;
    }

    private int getCombineRateNew() {
        // Rules are tried in list order and the first matching one decides. A rule with an open
        // upper bound (-1) matches from its lower bound upward. Any other rule matches whenever
        // amount is at or below its upper bound, and the lower bound is not checked in that case.
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (rules != null && !rules.isEmpty()) {
            int amount = getSUCCCOUNT();
            for (CombineRule rule : rules) {
                if ((rule.times[0] == -1 || rule.times[0] <= amount) && rule.times[1] == -1) {
                } else if (rule.times[1] >= amount) {
                } else {
                    continue;
                }
                // Type 1 returns a fixed rate. Type 2 returns a random rate. A matching rule of
                // any other type is passed over and the loop goes on.
                if (rule.type == 1) {
                    return rule.rate;
                }else if (rule.type == 2){
                    // Examples: rate 3 with rate2 6 gives nextInt(3)+3, so 3 to 5. Rate2 4 gives
                    // nextInt(2)+3, so 3 or 4. Rate2 of 3 or less gives nextInt(3)+1, so 1 to 3.
                    // In this last branch rate must be above 0, or nextInt throws.
                    if((rule.rate2 - rule.rate) <= 0){
                        return new Random().nextInt(rule.rate)+1;
                    }
                    if((rule.rate2 - rule.rate) == 1){
                        return new Random().nextInt((rule.rate2 - rule.rate)+1)+rule.rate;
                    }
                    return new Random().nextInt((rule.rate2 - rule.rate))+rule.rate;
                }
            }
        }
        // Used when no rules exist or none returns a value.
        return 3;
    }

    /**
     * 获取领取的奖励配置
     */
    public void getWinRewardConfig(int source) {
        // Source 3 only releases the fetch flag; no request and no callback follow.
        if (source == 3) {
            isGetConfig = false;
            return;
        }
        if (!isConfigReady()) {
            isGetConfig = false;
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        int winTimes = getSUCCCOUNT();
        String url;
        // Sources 7 and 1 request a config for the next win number. Every other source requests a
        // red pack of that type, and the win count is not raised.
        if (source == 7 || source == 1) {
            winTimes = getSUCCCOUNT() + 1;
            // doingRewardTimes holds the win number whose request is in flight. A second request
            // for the same number is dropped until a config or reward callback resets it to -1.
            if (winTimes == doingRewardTimes)
            {
                isGetConfig = false;
                return;
            }
            // Reported only after the duplicate check, so a dropped repeat sends no "Money" event.
            onRedPacketEvent("Money", source);
            doingRewardTimes = winTimes;
            // Source 7 only pays for the first win. Later source-7 requests get a got_new_reward
            // error instead, and that callback also resets doingRewardTimes.
            if (winTimes > 1 && source == 7) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1
                        , ValreRaApplication.mApplication.getString(R.string.got_new_reward), null));
                return;
            }
            // The same win number is sent both as the gate and as the question id.
            map.put("gateNumber", winTimes);
            map.put("questionId", winTimes);
            url = "osea/xigua/gate/reportV1";

        } else {
            map.put("redPackType", source);
            url = "xigua/redpack/info/show/v1";

        }
        // Start time for reportRedPacketTime; the callbacks capture it to measure the round trip.
        long start = System.currentTimeMillis();
        final int finalTimes = winTimes;
        postRequest(url, map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketValue bean, String msg) {
                if (bean.data != null) {
                    // The win count is saved when the config arrives, before it is claimed, so the
                    // next syntheticCheck cycle already uses the new count. For non-gate sources
                    // finalTimes is the unchanged count.
                    setSUCCCount(finalTimes);

                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
                    rewardConfig.realSource = source;
                    // Source 1001 is the only value the four-argument getRedPacketReward accepts;
                    // realSource keeps the original request source.
                    rewardConfig.source = 1001;
                    rewardConfig.value = Utils.getFormatCountryValue(bean.data.amount);
                    rewardConfig.type = 3;
                    setDailyData();
                    // Non-gate red packs always offer the extra reward, shown as a regular video.
                    if (source != 7 && source != 1) {
                        rewardConfig.hasExtraRewardv2 = true;
                        rewardConfig.isFullVideo = false;
                    } else {
                        // With Qts open, the server decides through videoMultipleTag. Otherwise
                        // the local force rules decide, and the call with save true updates
                        // LAST_FORCE_INFO.
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            rewardConfig.hasExtraRewardv2 = bean.data.videoMultipleTag == 1;
                        } else {
                            rewardConfig.hasExtraRewardv2 = hasExtraReward(finalTimes, true);
                        }
                        // The full-video mode is computed only when an extra reward is offered;
                        // otherwise isFullVideo keeps its default.
                        if (rewardConfig.hasExtraRewardv2) {
                            rewardConfig.isFullVideo = isFullVideoMode(finalTimes);
                        }
                        rewardConfig.times = finalTimes;
                        rewardConfig.index = finalTimes;
                    }
                    // The red UI is hidden only when XSBusiSdk.getOptimizePop() is on and
                    // huanChongStatus is false.
                    if (XSBusiSdk.getOptimizePop() && !bean.data.huanChongStatus) {
                        rewardConfig.showRedUI = false;
                    } else {
                        rewardConfig.showRedUI = true;
                    }
                    rewardConfig.nextLevelTitleCount = bean.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, bean.data.nextLevelTitleCount);
                    rewardConfig.level = bean.data.level;
                    // The level is written only when it differs from the stored value.
                    if (DataCenter.getInt(KEY_USER_LEVEL, 0) != bean.data.level) {
                        DataCenter.putInt(KEY_USER_LEVEL, bean.data.level);
                    }
                    rewardConfig.huanChongStatus = bean.data.huanChongStatus;
                    // Cached so that a later click with this configId can find it. isGetConfig
                    // stays true until a claim starts or a click path clears it.
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);

                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", rewardConfig));
                } else {
                    // A reply without data counts as a failure: the flag is released so counting
                    // can resume.
                    isGetConfig = false;
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1
                            , ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
                }
                // Timing is reported for both the data and no-data replies under the same event
                // name.
                reportRedPacketTime(start, "red_packet_config");
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1
                        , ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
                reportRedPacketTime(start, "red_packet_config_error");
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, errorMsg, null));
                reportRedPacketTime(start, "red_packet_config_error");
            }
        });
    }

    private void reportRedPacketTime(long start, String event) {
        // Timings are sent only for the first six wins, and only when IDT.getCountry() returns one
        // of the two listed codes. The payload gives elapsed milliseconds as a string.
        if (getSUCCCOUNT() > 6) {
            return;
        }
        String countryCode = IDT.getCountry();
        if ("22".equals(countryCode) || "23".equals(countryCode)) {
            try {
                JSONObject post = new JSONObject();
                post.put("time", String.valueOf(System.currentTimeMillis() - start));
                post.put("country", IDT.getCountryString());
                UnityNative.OnEventString(event, post.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int getCombineRate() {
        // Uses the same rule matching as getCombineRateNew, but always returns the plain rate
        // whatever the type, with 5 as the default. Its result feeds only the combine tip check.
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (rules != null && !rules.isEmpty()) {
            int amount = getSUCCCOUNT();
            for (CombineRule rule : rules) {
                if ((rule.times[0] == -1 || rule.times[0] <= amount) && rule.times[1] == -1) {
                } else if (rule.times[1] >= amount) {
                } else {
                    continue;
                }
                return rule.rate;
            }
        }
        return 5;
    }

    /**
     * 检查下一次合成
     */
    public void checkNextRedPacketCombineCount() {
        checkNextRedPacketCombineCount(getCombineRate());
    }

    private void checkNextRedPacketCombineCount(int diff) {
        // Example: tips [5, 10] with diff 5 sends {"diff":5}. Diff 3 matches no tip and falls
        // through to {"diff":0}.
        int[] tips = ServiceManager.getService(InitConfigService.class).getCombineTip();
        if (tips != null && tips.length > 0) {
            for (int tip : tips) {
                if (diff == tip) {
                    try {
                        JSONObject post = new JSONObject();
                        post.put("diff", diff);
                        BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", post.toString());
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
        }
        try {
            JSONObject post = new JSONObject();
            post.put("diff", 0);
            BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", post.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * 判断是否需要多倍红包
     */
    public boolean hasExtraReward(int index, boolean save) {
        // A rule is skipped when index is below its set lower bound or above its set upper bound.
        // The first rule in range whose threshold is met returns true.
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (forceCfgs != null && !forceCfgs.isEmpty()) {
            for (AdRule rule : forceCfgs) {
                if ((rule.times[0] != -1) && (index < rule.times[0])) {

                } else if (rule.times[1] != -1 && index > rule.times[1]) {

                } else {
                    // Saved info is "start_lastIndex_time". Its third part, the win index of the
                    // last forced reward, is read into type and becomes the base for the next
                    // threshold.
                    String forceInfo = getLastForce();
                    int type = 0;
                    int start = -1;
                    int lastIndex = -1;
                    if (!TextUtils.isEmpty(forceInfo)) {
                        String[] infos = forceInfo.split("_");
                        start = Utils.getIntValue(infos[0]);
                        lastIndex = Utils.getIntValue(infos[1]);
                        type = Utils.getIntValue(infos[2]);
                    }
                    // Example with times [1,-1] and rate [3,5]. With nothing saved, index 3 meets
                    // 1+3-1 and saves "1_0_3". Next, lastIndex becomes 1 and the threshold is
                    // 5+3=8, so index 8 saves "1_1_8". Then lastIndex wraps to 0 and the threshold
                    // is 3+8=11. A rule with lower bound -1 and nothing saved also enters this
                    // branch, with threshold rate[0].
                    if (start == rule.times[0]) {
                        lastIndex++;
                        if (lastIndex > rule.rate.length - 1) {
                            lastIndex = 0;
                        }
                        if (index >= rule.rate[lastIndex] + type) {
                            // With save false the rule is only evaluated and LAST_FORCE_INFO stays
                            // unchanged.
                            if (save) {
                                saveLastForce(rule.times[0], lastIndex, index);
                            }
                            return true;
                        }
                    } else {
                        if (index >= rule.times[0] + rule.rate[0] - 1) {
                            if (save) {
                                saveLastForce(rule.times[0], 0, index);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void saveLastForce(int start, int index, int time) {
        DataCenter.putString(LAST_FORCE_INFO, start + "_" + index + "_" + time);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Full video is used for win numbers up to XSBusiSdk.getFullVideo3(). For example, with 3,
     * wins 1 to 3 get full video and win 4 does not.
     */
    private boolean isFullVideoMode(int index) {
        if (!isConfigReady()) return false;
        int fullvideo3Index = XSBusiSdk.getFullVideo3();
        if (index <= fullvideo3Index) {
            return true;
        }
        return false;
    }

    /**
     * Without video, the config goes through the guarded one-argument claim path. With video, it
     * is marked in progress and claimed here without the rewardDoingIds, extra-reward or
     * huanChongStatus checks.
     */
    public void handleRedPacketClick(String configId, boolean video) {
        if (!video) {
            getRedPacketReward(configId);
        } else {
            RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
            // An unknown configId only releases the fetch flag; the bridge gets no callback on
            // this path.
            if (rewardConfig == null) {
                isGetConfig = false;
                return;
            }
            rewardDoingIds.add(configId);
            // In group "B", a source-7 packet is claimed at once without an ad, as a non-video
            // claim.
            if (rewardConfig.realSource == 7 && "B".equals(XSBusiSdk.getAB())) {
                getRedPacketReward(rewardConfig, false, false, 0);
                return;
            }
            AdData data = new AdData();
            data.setId("" + rewardConfig.realSource);
            data.setSource("" + rewardConfig.realSource);
            data.setType("reward_video");
            data.setRedPacket(true);
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                    try {
                        JSONObject result = new JSONObject();
                        BridgeHelper.getBridge().XSSdkCallback("reward_video_play", result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOver() {
                    // A finished ad claims as video, so the server gets rewardType 1 unless the
                    // group is "A".
                    getRedPacketReward(rewardConfig, true, false, 1);
                }

                @Override
                public void onAdError() {
                    rewardDoingIds.remove(configId);
                    isGetConfig = false;
                    // In group "A" a failed ad ends with code -2 and no claim. Other groups show a
                    // toast and still claim the plain reward.
                    if ("A".equals(XSBusiSdk.getAB())) {
                        RedPacketRewardResult rewardResult = new RedPacketRewardResult(-2
                                , ValreRaApplication.mApplication.getString(R.string.video_fail)
                                , configId, 1, "0", rewardConfig.realSource);
                        sendRedPacketRewardCallback(rewardResult);
                    } else {
                        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                            SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                        }
                        getRedPacketReward(rewardConfig, false, false, 0);
                    }
                }

                @Override
                public void onAdCD() {
                    isGetConfig = false;
                    rewardDoingIds.remove(configId);
                    RedPacketRewardResult result = new RedPacketRewardResult(-3
                            , ""
                            , configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(result);
                }
            });
        }
    }

    /**
     * Like handleRedPacketClick, but an unknown configId sends a -1 callback, source 7 always
     * skips the ad, and a finished ad claims as non-video.
     */
    public void handleRedPacketClickUpgrate(String configId, boolean video) {
        if (!video) {
            getRedPacketRewardUpgrate(configId);
        } else {
            RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
            if (rewardConfig == null) {
                isGetConfig = false;
                RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                        , ValreRaApplication.mApplication.getString(R.string.not_found_red_config)
                        , configId, 1, "0", 1);
                sendRedPacketRewardCallback(rewardResult);
                return;
            }
            rewardDoingIds.add(configId);
            if (rewardConfig.realSource == 7) {
                getRedPacketReward(rewardConfig, false, false, 0);
                return;
            }
            AdData data = new AdData();
            data.setId("" + rewardConfig.realSource);
            data.setSource("" + rewardConfig.realSource);
            data.setType("reward_video");
            data.setRedPacket(true);
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                    try {
                        JSONObject result = new JSONObject();
                        BridgeHelper.getBridge().XSSdkCallback("reward_video_play", result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOver() {
                    getRedPacketReward(rewardConfig, false, false, 1);
                }

                @Override
                public void onAdError() {
                    rewardDoingIds.remove(configId);
                    isGetConfig = false;
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                    }
                    getRedPacketReward(rewardConfig, false, false, 0);
                }

                @Override
                public void onAdCD() {
                    isGetConfig = false;
                    rewardDoingIds.remove(configId);
                    RedPacketRewardResult result = new RedPacketRewardResult(-3
                            , ""
                            , configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(result);
                }
            });
        }
    }

    /**
     * Checks run in order: missing config (-1), no extra reward (-6000), claim already running
     * (red_receiving), huanChongStatus set (-1). Only after all four pass is the id marked in
     * progress and an ad shown.
     */
    private void getRedPacketRewardUpgrate(String configId) {
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            isGetConfig = false;
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.not_found_red_config)
                    , configId, 1, "0", 1);
            sendRedPacketRewardCallback(rewardResult);
            return;
        }
        if (!rewardConfig.hasExtraRewardv2) {
            isGetConfig = false;
            rewardDoingIds.remove(rewardConfig.configId);
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-6000, ""
                    , configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(rewardResult);
            return;
        }
        if (rewardDoingIds.contains(configId)) {
            isGetConfig = false;
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.red_receiving)
                    , configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(rewardResult);
            return;
        }
        if (rewardConfig.huanChongStatus) {
            isGetConfig = false;
            RedPacketRewardResult result = new RedPacketRewardResult(-1
                    , ""
                    , configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(result);
            return;
        }
        rewardDoingIds.add(configId);
        final AdData adData = new AdData();
        adData.setId("" + rewardConfig.realSource);
        adData.setSource("" + rewardConfig.realSource);
        if (rewardConfig.isFullVideo) {
            adData.setType("full_video");
            adData.setCdIgnor(true);
        } else {
            // With bidding on, a reward video is shown only when its eCPM is strictly higher; a
            // tie goes to the full video, which ignores cooldown.
            if (XSBusiSdk.isBidding()) {
                IAdVideoService fullInstance = MediationManger.getFullInstance();
                IAdVideoService reward1Instance = MediationManger.getReward1Instance();
                if (reward1Instance.getEcpm() > fullInstance.getEcpm()) {
                    adData.setType("reward_video");
                } else {
                    adData.setType("full_video");
                    adData.setCdIgnor(true);
                }
            } else {
                adData.setType("reward_video");
            }
        }
        adData.setRedPacket(true);
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                try {
                    JSONObject result = new JSONObject();
                    BridgeHelper.getBridge().XSSdkCallback("reward_video_play", result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOver() {
                // A claim started after a "full_video" ad passes rewardType 2; any other ad type
                // passes 1.
                getRedPacketReward(rewardConfig, false, true, "full_video".equals(adData.getType()) ? 2 : 1);
            }

            @Override
            public void onAdError() {
                rewardDoingIds.remove(configId);
                isGetConfig = false;
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                }
                getRedPacketReward(rewardConfig, false, false, 0);
            }

            @Override
            public void onAdCD() {
                isGetConfig = false;
                rewardDoingIds.remove(configId);
                RedPacketRewardResult result = new RedPacketRewardResult(-3
                        , ""
                        , configId, 1, "0", rewardConfig.realSource);
                sendRedPacketRewardCallback(result);
            }
        });
    }

    private void getRedPacketReward(String configId) {
        // The A/B group is read once here and reused in the ad error callback.
        String ab = XSBusiSdk.getAB();
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            isGetConfig = false;
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.not_found_red_config)
                    , configId, 1, "0", 1);
            sendRedPacketRewardCallback(rewardResult);
            return;
        }
        // Without an extra reward, group "A" gets a -1 result with an empty message and no claim.
        // Other groups claim the base reward directly.
        if (!rewardConfig.hasExtraRewardv2) {
            if ("A".equals(ab)) {
                isGetConfig = false;
                RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1, ""
                        , configId, 1, "0", 1);
                sendRedPacketRewardCallback(rewardResult);
            } else {
                getRedPacketReward(rewardConfig, false, false, 0);
            }
            return;
        }
        if (rewardDoingIds.contains(configId)) {
            isGetConfig = false;
            RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.red_receiving)
                    , configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(rewardResult);
            return;
        }
        if (rewardConfig.huanChongStatus) {
            isGetConfig = false;
            RedPacketRewardResult result = new RedPacketRewardResult(-1
                    , ""
                    , configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(result);
            return;
        }
        rewardDoingIds.add(configId);
        final AdData adData = new AdData();
        adData.setId("" + rewardConfig.realSource);
        adData.setSource("" + rewardConfig.realSource);

        JSONObject params = new JSONObject();
        if (rewardConfig.isFullVideo) {
            // With bidding on, the second full-video source is used only when its eCPM is strictly
            // higher, and the pick is logged as BIDDING_RESULT.
            if (XSBusiSdk.isBidding()) {
                IAdVideoService fullInstance = MediationManger.getFullInstance();
                IAdVideoService full2Instance = MediationManger.getFull2Instance();
                if (full2Instance.getEcpm() > fullInstance.getEcpm()) {
                    adData.setType("full_video2");
                } else {
                    adData.setType("full_video");
                }
                try {
                    params.put("ad_cpm_max", String.valueOf(fullInstance.getEcpm()));
                    params.put("ad_cpm_kwai", String.valueOf(full2Instance.getEcpm()));
                    params.put("ad_type", adData.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                adData.setType("full_video");
            }
            adData.setCdIgnor(true);
        } else {
            if (XSBusiSdk.isBidding()) {
                IAdVideoService fullInstance = MediationManger.getFullInstance();
                IAdVideoService rewardInstance = MediationManger.getReward1Instance();
                IAdVideoService full2Instance = MediationManger.getFull2Instance();
                IAdVideoService reward2Instance = MediationManger.getReward2Instance();
                double ecpmMax = fullInstance.getEcpm();
                double ecpmMax1 = rewardInstance.getEcpm();
                double ecpmMax2 = full2Instance.getEcpm();
                double ecpmMax3 = reward2Instance.getEcpm();
                // The best of full and reward1 is compared with the best of full2 and reward2; a
                // tie goes to the first pair. Inside a pair, the reward format wins a tie.
                // Example: full 1.2, reward1 0.8, full2 1.5, reward2 1.5 gives 1.5 > 1.2, and 1.5
                // equals reward2, so "reward_video2".
                ecpmMax = Math.max(ecpmMax1, ecpmMax);
                ecpmMax2 = Math.max(ecpmMax3, ecpmMax2);
                if(ecpmMax2 > ecpmMax){
                    if(ecpmMax2 == ecpmMax3){
                        adData.setType("reward_video2");
                    }else {
                        adData.setType("full_video2");
                    }
                }else {
                    if(ecpmMax == ecpmMax1){
                        adData.setType("reward_video");
                    }else {
                        adData.setType("full_video");
                    }
                }
                try {
                    params.put("ad_cpm_max", String.valueOf(ecpmMax));
                    params.put("ad_cpm_kwai", String.valueOf(ecpmMax2));
                    params.put("ad_type", adData.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                adData.setType("reward_video");
            }
        }
        adData.setRedPacket(true);
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                try {
                    JSONObject result = new JSONObject();
                    BridgeHelper.getBridge().XSSdkCallback("reward_video_play", result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOver() {
                // Only an exact "full_video" gives rewardType 2, so "full_video2" and both reward
                // formats pass 1.
                getRedPacketReward(rewardConfig, true, true, "full_video".equals(adData.getType()) ? 2 : 1);
            }

            @Override
            public void onAdError() {
                rewardDoingIds.remove(configId);
                isGetConfig = false;
                if ("A".equals(ab)) {
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(-2
                            , ValreRaApplication.mApplication.getString(R.string.video_fail)
                            , configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(rewardResult);
                } else {
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                    }
                    getRedPacketReward(rewardConfig, false, false, 0);
                }
            }

            @Override
            public void onAdCD() {
                isGetConfig = false;
                rewardDoingIds.remove(configId);
                RedPacketRewardResult result = new RedPacketRewardResult(-3
                        , ""
                        , configId, 1, "0", rewardConfig.realSource);
                sendRedPacketRewardCallback(result);
            }
        });
    }

    private void getRedPacketReward(RedPacketRewardConfig rewardConfig, boolean video, boolean reportForce, int rewardType) {
        String ab = XSBusiSdk.getAB();
        // Cleared before the request is sent, so syntheticCheck can start a new countdown while
        // this claim is still in flight.
        isGetConfig = false;
        Map<String, Object> reqData = new HashMap<>();
        String url;
        // Only configs built by getWinRewardConfig (source 1001) can be claimed; anything else
        // gets an unsupported-type result.
        if (rewardConfig.source == 1001) {
            if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                reqData.put("gateNumber", rewardConfig.times);
                reqData.put("questionId", rewardConfig.index);
                url = "osea/xigua/gate/rewardV1";
            } else {
                reqData.put("redPackType", rewardConfig.realSource);
                url = "xigua/redpack/info/draw";
            }

            // Starts the fallback timer; every result sent through sendRedPacketRewardCallback
            // cancels it.
            mHandler.postDelayed(redPacketDoudiTask, 5000);
            // Group "A" always sends rewardType 0; other groups send 1 for a video claim and 0
            // otherwise.
            reqData.put("rewardType", "A".equals(ab) ? 0 : video ? 1 : 0);
        } else {
            RedPacketRewardResult result = new RedPacketRewardResult(-1
                    , ValreRaApplication.mApplication.getString(R.string.unsupport_red_package_type)
                    , rewardConfig.configId, 1, "0", rewardConfig.realSource);
            sendRedPacketRewardCallback(result);
            return;
        }
        long start = System.currentTimeMillis();
        postRequest(url, reqData, new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketGetResult bean, String msg) {
                // The in-progress mark is cleared before the data check, so a reply without an
                // amount can be retried with the same configId, which is still cached.
                rewardDoingIds.remove(rewardConfig.configId);

                // After a video claim, a qualifying win only sets the AdMeet flag. On a later
                // claim, a qualifying win or a pending flag clears the flag and shows an
                // interstitial tagged with the win number.
                if(XSBusiSdk.isAnswerInsertion() && rewardConfig.source == 1001){
                    if(video && hasInsertionAd(rewardConfig.times)){
                        UnityNative.setAdMeet(true);
                    }else if(hasInsertionAd(rewardConfig.times) ||UnityNative.getAdMeet()){
                        UnityNative.setAdMeet(false);
                        showInsertionAd(rewardConfig.times);
                    }
                }
                // Amount and balance must both be present. Otherwise the reply is treated as a
                // server error and the config stays cached.
                if (bean.data == null || TextUtils.isEmpty(bean.data.amount) || TextUtils.isEmpty(bean.data.balance)) {
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                            , ValreRaApplication.mApplication.getString(R.string.network_error_check)
                            , rewardConfig.configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(rewardResult);
                    return;
                }
                // The config is dropped only here. Gate sources also store the claimed win number
                // and raise the daily win count.
                rewardConfigMap.remove(rewardConfig.configId);
                if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                    setSUCCCount(rewardConfig.times);
                    addDailySUCCount();
                    reqData.put("amount", bean.data.amount);
                }
                // Marks withdraw data stale and records the reward in GameDataService before the
                // account refresh and the bridge callback.
                WithdrawServiceV5.isExpired = true;
                ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source, bean.data.amount, bean.data.balance);

                XSBusiSdk.refreshAccount();
                RedPacketRewardResult rewardResult = new RedPacketRewardResult(0
                        , ""
                        , rewardConfig.configId, 1
                        , Utils.getFormatCountryValue(String.valueOf(bean.data.amount)), rewardConfig.realSource);
                rewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                sendRedPacketRewardCallback(rewardResult);
                onRedPacketRewardSuccess();
                reportRedPacketTime(start, "red_packet_reward");
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                rewardDoingIds.remove(rewardConfig.configId);
                // The failure message comes from the main activity when it is still alive, and
                // from the application context otherwise. The config stays cached in both failure
                // paths.
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                            , AdVideoHelper.mainActivity.get().getString(R.string.network_error_check)
                            , rewardConfig.configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(rewardResult);
                } else {
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                            , ValreRaApplication.mApplication.getString(R.string.network_error_check)
                            , rewardConfig.configId, 1, "0", rewardConfig.realSource);
                    sendRedPacketRewardCallback(rewardResult);
                }
                reportRedPacketTime(start, "red_packet_reward_error");
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                rewardDoingIds.remove(rewardConfig.configId);
                RedPacketRewardResult rewardResult = new RedPacketRewardResult(-1
                        , errorMsg
                        , rewardConfig.configId, 1, "0", rewardConfig.realSource);
                sendRedPacketRewardCallback(rewardResult);
                reportRedPacketTime(start, "red_packet_reward_error");
            }
        });
    }

    /**
     * Sends the reward results to the bridge. It resets doingRewardTimes and cancels the pending
     * fallback, so a -4 result cannot follow a real one.
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        doingRewardTimes = -1;
        redPacketOpen = false;
        mHandler.removeCallbacks(redPacketDoudiTask);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    private boolean hasInsertionAd(int times){
        // The rule must hold at least one comma, in the form "limit_gap,limit_gap,...". A string
        // without a comma always gives false. Each gap must be nonzero and each field numeric, or
        // the parse or modulo throws.
        String rule = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if(rule.length()>0 && rule.contains(",")){
            String[] ranges = rule.split(",");
            for(int i = 0;i < ranges.length;i++){
                String[] split = ranges[i].split("_");
                int openRange = Integer.parseInt(split[0]);
                int gapValue = Integer.parseInt(split[1]);
                // Example "10_2,30_5": win 4 falls in the first range and 4%2==0 gives true. Win
                // 12 gives (12-10)%5, so false. Win 15 gives true. Win 31 is past every limit, so
                // false.
                if(times<=openRange){
                    if(i == 0){
                        return times % gapValue == 0;
                    }else {
                        return (times - Integer.parseInt(ranges[i-1].split("_")[0])) % gapValue == 0;
                    }
                }
            }
        }
        return false;
    }

    private void showInsertionAd(int times){
        // Shows an interstitial with no callback; the placement name carries the win number.
        XSAdSdk.showInterVideo("answer_insertion_1001_"+times, null);
    }

    public boolean isConfigReady() {
        // Ready only when both the loaded response and its data part are present.
        return config != null && config.data != null;
    }

    public boolean hasNewReward() {
        // True only before the first claimed win.
        int amount = getSUCCCOUNT();
        if (amount == 0) {
            return true;
        }
        return false;
    }

    public int getDailySUCCount() {
        // Stale counts from an earlier day are cleared before reading, so a new day starts at 0.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount() {
        int count = getDailySUCCount() + 1;
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, count);
        // Also restamps today's date, which keeps the count from being cleared again today.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public boolean hasDailyTaskDraw(int index) {
        return false;
    }

    public void refreshDailyInfo() {
    }

    private synchronized void checkDailyData() {
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastRecord = DataCenter.getString(KEY_DAILY_DATE, null);
        // Only the counts are removed, not the date. The date is rewritten by addDailySUCCount or
        // setDailyData.
        if (!date.equals(lastRecord)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    public void setDailyData() {
        // Called when a config arrives, to clear yesterday's counts and stamp today's date.
        checkDailyData();
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    private void onRedPacketRewardSuccess() {
        refreshDailyInfo();
    }

    public void onBear() {
        // Marks withdraw data stale and then reports the new daily count. For example, the third
        // bear today sends "ONBEAR_3" with source "0".
        WithdrawServiceV5.isExpired = true;
        addDailyBearCount();
        int count = getDailyBearCount();
        onRedPacketEvent("ONBEAR_" + count, 0);
    }

    public void addDailyBearCount() {
        int count = getDailyBearCount() + 1;
        DataCenter.putInt(KEY_BEAR_COUNT, count);
        DataCenter.putString(KEY_BEAR_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDailyBearCount() {
        // A date mismatch removes both the count and the date, so the first bear of a new day
        // starts from 0.
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastRecord = DataCenter.getString(KEY_BEAR_DATE, null);
        if (!date.equals(lastRecord)) {
            DataCenter.remove(KEY_BEAR_COUNT);
            DataCenter.remove(KEY_BEAR_DATE);
        }
        return DataCenter.getInt(KEY_BEAR_COUNT, 0);
    }

    public String getUserLevelStr(){
        return String.valueOf(DataCenter.getInt(KEY_USER_LEVEL,0));
    }

    public void onRedPacketEvent(String event, int source) {
        // Every value is sent as a string. Any exception while building or sending the event is
        // swallowed.
        try {
            JSONObject post = new JSONObject();
            post.put("source", "" + source);
            post.put("redCount", "" + getSUCCCOUNT());
            post.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            // FLAG300 and the video count are added once: the first time the game amount exceeds
            // IDT.getControlAmount(). The persisted flag then blocks any later report.
            if (ServiceManager.getService(GameDataService.class).getAmount() > IDT.getControlAmount() && !hasReport300()) {
                post.put("FLAG300", "1");
                post.put("VIDEO", "" + AdVideoHelper.getInstance().getVideoCount());
                setReport300();
            }
            UnityNative.OnEventString(event, post.toString());
        } catch (Exception ignored) {
        }
    }

    private boolean hasReport300() {
        int flag = DataCenter.getInt(KEY_300_REPORT, 0);
        return flag == 1;
    }

    public void setReport300() {
        DataCenter.putInt(KEY_300_REPORT, 1);
    }

    public void add2048Count() {
        // The counter is not raised here; it goes up only when report2048 succeeds.
        report2048();
    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    public void report2048() {
        Map<String, Object> map = new HashMap<>();
        // On success, the local count goes up, the bridge gets "synthetic_count", an ONBEAR event
        // with amount and red count is sent, and onBear then adds its own daily event. On failure
        // nothing happens and the count stays unchanged.
        postRequest("osea/xigua/reportSpecialGateCount", map, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String url, BaseRespBean bean, String msg) {
                DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
                Map<String, Object> map = new HashMap<>();
                map.put("amount", XSBusiSdk.getUserAmount());
                map.put("red_count", XSBusiSdk.getSUCCCount());
                XSSdk.onEvent("ONBEAR", new Gson().toJson(map));
                onBear();
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {

            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {

            }
        });
    }
}
