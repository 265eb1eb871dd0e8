/*
 * Manages one Billow rewarded ad, with the same load, show and reporting flow as the interstitial
 * manager. A show request is held in mAdData and mListner; if the ad is not ready, isPlay marks it
 * pending and onAdLoaded shows it on the main activity. Whether the viewer earned the reward is
 * tracked per load by the listener and passed to the caller only when the ad closes, after which
 * the next load begins. Load time, price, show and error events are sent to Unity with the Reward2
 * prefix.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.rewarded.BillowRewardedAd;
import com.billow.sdk.rewarded.BillowRewardedAdListener;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class KwaiADRewardManager extends BaseADManager implements IAdVideoService {
    /**
     * Lazily created on first getInstance and reused afterwards.
     */
    private static KwaiADRewardManager adManager;

    private BillowRewardedAd mRewardAd;
    /**
     * Time in ms of the oldest load still pending, 0 when none; read when a load succeeds and
     * reset on every result.
     */
    private volatile long loadStart = 0;
    /**
     * Per-impression value, price / 1000, so a price of 4 gives 0.004; 0 while loading or after a
     * failure.
     */
    private double mEcpm = 0;
    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;

    public static KwaiADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADRewardManager();
        }
        return adManager;
    }

    /**
     * Creates and loads the ad on first use; afterwards reloads only when no ad is ready, so a
     * ready ad is kept. Clearing isPlay cancels any pending show.
     */
    public void loadRewardAd() {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            loadAd();
        } else {
            if (!mRewardAd.isReady()) {
                mEcpm = 0;
                loadAd();
            }
        }
        isPlay = false;
    }

    /**
     * 广告开始加载时候调用的
     */
    private synchronized void onAdLoadStart() {
        // A second load started before the first finishes keeps the first timestamp, so the
        // reported duration counts from the earliest start.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mRewardAd.loadAd(MaxAdID.getKwaiRewardAdId(), new BillowRewardedAdListener() {
            // Set by onAdRewarded; each load gets a fresh listener.
            private boolean rewarded;

            @Override
            public void onAdLoaded(double price) {
                mEcpm = price / 1000f;
                // A pending show request is played here as soon as loading completes, if the main
                // activity is still available.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showRewardedVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Duration and cpm are included only when a start time exists; the LOAD_OVER
                    // event is sent regardless.
                    if (loadStart != 0) {
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdCached() {
                //广告缓存成功
            }

            @Override
            public void onAdShown() {
                //广告显示了
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                // The caller first hears adShow, then startPlay with the Kwai reward source id and
                // the eCPM as bidding text.
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiRewardAdId());
                    mAdData.setBidding("" + mEcpm);
                    mListner.startPlay(mAdData);
                }
                // A zero price skips all revenue reporting. The eight-decimal pattern turns 0.004
                // into "0.00400000", and commas are replaced so the value always uses a dot.
                if(mEcpm>0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm,"KWAI","REWARDED");
                    try {
                        RequestHelper.reportAdjust(new DecimalFormat("0.00000000").format(mEcpm).replace(",", "."), "Kwai", "rewarded_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdRewarded() {
                rewarded = true;
            }

            @Override
            public void onAdClosed() {
                //广告关闭了
                mEcpm = 0;
                // loadAd registers a new listener with its own rewarded flag, so starting the next
                // load here leaves this listener's flag intact for the reward call below; the
                // request fields are cleared only after that call.
                loadAd();
                if (mListner != null) {
                    // The reward is reported here on close, true only after onAdRewarded.
                    mListner.reward(rewarded, mAdData);
                }
                mAdData = null;
                mListner = null;
                isPlay = false;
            }

            @Override
            public void onAdLoadTimeout() {
                //广告加载超时了
                mEcpm = 0;
                // A failure while a show was waiting is also recorded as a show failure, and
                // isPlay is cleared so a later load does not play it.
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout");
                }
                if (mListner != null) {
                    mListner.error("Timeout", mAdData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", "Timeout");
                    UnityNative.OnEventString(getVideoType() + "_LOAD_TIMEOUT", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdError(AdError adError, String msg) {
                // Errors are sent under the _ERROR suffix with the numeric code, timeouts under
                // _LOAD_TIMEOUT; both reset the price and the start time.
                int errorCode = adError.getErrorCode();
                mEcpm = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout" + errorCode);
                }
                if (mListner != null) {
                    mListner.error(String.valueOf(errorCode), mAdData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(errorCode));
                    UnityNative.OnEventString(getVideoType() + "_ERROR", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdClicked() {
                //广告点击了
            }
        });
    }


    /**
     * Creates the ad if none exists, stores the request, and plays at once when ready; otherwise
     * it sets isPlay and loads, and onAdLoaded plays it.
     */
    public void showRewardedVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
        }
        mAdData = adData;
        mListner = listner;
        if (mRewardAd.isReady()) {
            isPlay = false;
            mRewardAd.showAd(activity);

        } else {
            isPlay = true;
            mEcpm = 0;
            loadAd();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(activity, adData, listner);
    }


    /**
     * Forgets the pending request only; the ad and any running load are kept.
     */
    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    @Override
    public void preLoad() {
        // Does nothing until the ad exists; otherwise cancels any pending show before reloading.
        if (mRewardAd != null) {
            clearPlay();
            mEcpm = 0;
            loadAd();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    @Override
    protected void logShowBeyoud(String type) {
        super.logShowBeyoud(type);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", type);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the ad; a later loadRewardAd or showRewardedVideo creates a new one.
     */
    public void onDestroy() {
        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }
        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }

    /**
     * Prefix for every event this class sends, e.g. Reward2_LOAD_START.
     */
    @Override
    public String getVideoType() {
        return "Reward2";
    }
}
