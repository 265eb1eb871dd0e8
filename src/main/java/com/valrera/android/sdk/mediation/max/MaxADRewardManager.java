/*
 * Manages one AppLovin MAX rewarded ad for the app: it loads the ad ahead of time, shows it on
 * request, and reports load, display, reward and revenue events to Unity and the tracking
 * managers. showRewardedVideo shows a ready ad, or sets isPlay and loads, in which case onAdLoaded
 * completes the pending show. Every load goes through loadRewardAd, which zeroes mEcpm, and each
 * load is paired with onAdLoadStart for timing. Each setListner call installs a new listener
 * object whose rewarded field records whether onUserRewarded fired, and onAdHidden passes that
 * value on.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrera.android.sdk.AdjustAttrManager;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class MaxADRewardManager extends BaseADManager implements IAdVideoService {

    /**
     * Built on the first getInstance call and then shared by every caller, along with its ad,
     * timing and ecpm.
     */
    private static MaxADRewardManager adManager;

    public static MaxADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADRewardManager();
        }
        return adManager;
    }

    /**
     * Null until loadRewardAd(Activity, AdData) or showRewardedVideo first runs; preLoad does
     * nothing before then.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Start time in milliseconds of the load being timed, or 0 when no load is being timed.
     */
    private volatile long loadStart = 0;
    private double mEcpm = 0.0;

    /**
     * Obtains the ad through MAX's static getInstance factory for the given unit id instead of a
     * constructor.
     */
    private MaxRewardedAd getRewardedAd(Activity mainActivity, String adId) {
        return MaxRewardedAd.getInstance(adId, mainActivity);
    }

    /**
     * The first call obtains the ad for the reward unit and attaches listeners with no show
     * listener. Later calls reload only when nothing is ready and keep whatever listener is
     * attached.
     */
    public void loadRewardAd(Activity activity, AdData adData) {
        if (rewardedAd == null) {
            rewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
            setListner(adData, null);
            loadRewardAd();
            onAdLoadStart();
        } else if (!rewardedAd.isReady()) {
            loadRewardAd();
            onAdLoadStart();
        }
        // Cleared even when nothing is loaded, so a load that finishes later will not start a
        // show.
        isPlay = false;
    }


    /**
     * Zeroes mEcpm so getEcpm reads 0.0 until the next onAdLoaded. It does not start timing, so
     * callers follow it with onAdLoadStart.
     */
    private void loadRewardAd() {
        mEcpm = 0.0;
        rewardedAd.loadAd();
    }

    /**
     * Timing starts only if none is running: loads requested at 1000 and 1500 both count from
     * 1000.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            loadStart = System.currentTimeMillis();
        }
    }

    private void setListner(final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        rewardedAd.setListener(new MaxRewardedAdListener() {
            // Set by onUserRewarded; each show gets a fresh listener.
            private boolean rewarded;

            @Override
            public void onAdLoaded(MaxAd ad) {
                mEcpm = ad.getRevenue();
                // Completes a show that was asked for before an ad was ready; showRewardedVideo
                // now finds the ad ready, clears isPlay and calls showAd.
                if (isPlay) {
                    cancelDialog();
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, onAdShowListner);
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Without a timed load the event body is an empty object; a start at 2000 and
                    // a load at 2600 report duration "600".
                    if (loadStart != 0) {
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (onAdShowListner != null) {
                    onAdShowListner.adShow(adData);
                }
            }

            // Starts the next load on close, then reports whether onUserRewarded came first.
            @Override
            public void onAdHidden(MaxAd ad) {
                // The reload resets mEcpm, so getEcpm reads 0.0 between the close and the next
                // onAdLoaded.
                loadRewardAd();
                onAdLoadStart();
                if (onAdShowListner != null) {
                    onAdShowListner.reward(rewarded, adData);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mEcpm = 0.0;
                // A pending show is abandoned and logged as "Timeout" followed by the error code,
                // e.g. "Timeout3"; the show listener is told too.
                if (isPlay) {
                    isPlay = false;
                    cancelDialog();
                    logShowBeyoud("Timeout" + error.getCode());
                }
                if (onAdShowListner != null) {
                    onAdShowListner.error(String.valueOf(error.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(error.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (onAdShowListner != null) {
                    onAdShowListner.error(String.valueOf(error.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_show_error", String.valueOf(error.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            // The reward is reported from onAdHidden.
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewarded = true;
            }

        });

        // Fills adData with the network placement and the revenue as text before startPlay; for
        // example, 0.01 gives bidding "0.01". Revenue above 0 also reaches AdVideoHelper and
        // Tenjin, while Adjust and Firebase receive every value.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                double ecpm = maxAd.getRevenue();
                if (onAdShowListner != null) {
                    if (maxAd != null) {
                        adData.setAdSourceId(maxAd.getNetworkPlacement());
                        adData.setBidding(ecpm + "");
                    }
                    onAdShowListner.startPlay(adData);
                }
                if (ecpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(ecpm);
                    TenjinReprotManager.getInstance().onAdDisplay(ecpm, maxAd.getNetworkName(), maxAd.getFormat().getLabel());
                }
                AdjustAttrManager.getInstance().onAdRevenuePaid(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement());
                StatisticsHelper.onFirebaseAdRevenueForMax(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getFormat().getDisplayName());
            }
        });
    }

    /**
     * Shows a ready ad right away; otherwise it marks the show pending, calls showLoading and
     * loads, and onAdLoaded calls back here. Listeners are replaced in both branches so the new
     * caller gets the callbacks.
     */
    public void showRewardedVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        if (rewardedAd == null) {
            rewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
        }
        if (rewardedAd.isReady()) {
            isPlay = false;
            setListner(adData, onAdShowListner);
            rewardedAd.showAd();
        } else {
            isPlay = true;
            showLoading(activity);
            setListner(adData, onAdShowListner);
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        showRewardedVideo(activity, adData, onAdShowListner);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        setListner(null, null);
    }

    @Override
    public void preLoad() {
        if (rewardedAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    @Override
    protected void logShowBeyoud(String msg) {
        super.logShowBeyoud(msg);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", msg);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getVideoType() {
        return "Reward1";
    }
}
