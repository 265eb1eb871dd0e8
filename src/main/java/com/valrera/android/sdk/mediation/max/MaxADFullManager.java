/*
 * Shows a single AppLovin MAX interstitial for the whole app and reports its load, display and
 * revenue events to Unity and the tracking managers. loadFullAd and preLoad request ads ahead of
 * time. showFullVideo either shows a ready ad or sets the inherited isPlay flag and loads, so that
 * onAdLoaded finishes the show. Each setListner call replaces both MAX listeners, so callbacks
 * reach the adData and show listener of the latest call. loadStart and mEcpm are shared by every
 * path: loadStart is set once per load cycle and cleared by a load result, and mEcpm is zeroed
 * before each load and filled from the loaded ad.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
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

public class MaxADFullManager extends BaseADManager implements IAdVideoService {

    /**
     * Created on the first getInstance call and then shared, so every caller drives the same
     * interstitial, listeners and timing state.
     */
    private static MaxADFullManager adManager;

    public static MaxADFullManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADFullManager();
        }
        return adManager;
    }

    /**
     * Start time in milliseconds of the load being timed; 0 means no load is being timed.
     */
    private volatile long loadStart = 0;
    private MaxInterstitialAd mInterstitialAd;
    /**
     * Revenue MAX reported for the loaded ad, returned by getEcpm; it is 0.0 while a load is
     * pending and after a failure or close.
     */
    private double mEcpm = 0.0;

    /**
     * Preloads without a show listener. The first call builds the interstitial for the FULL_VIDEO
     * unit and attaches listeners. Later calls only reload when no ad is ready, so a listener left
     * by an earlier show stays attached.
     */
    public void loadFullAd(Activity activity, AdData adData) {
        if (mInterstitialAd == null) {
            //创建一个全屏视频广告
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID(MaxAdID.FULL_VIDEO), activity);
            setListner(adData, null);
            mEcpm = 0.0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        } else if (!mInterstitialAd.isReady()) {
            mEcpm = 0.0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }
        // Cleared in every branch, so a load finishing after this call is not turned into a show.
        isPlay = false;
    }

    /**
     * Keeps the earliest start of overlapping loads: a load begun at 1000 and another at 1500 are
     * both timed from 1000 until onAdLoaded or onAdLoadFailed resets it.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            loadStart = System.currentTimeMillis();
        }
    }

    private void setListner(final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mEcpm = ad.getRevenue();
                // A show was requested while no ad was ready. Calling showFullVideo again now
                // finds the ad ready, clears isPlay and shows it.
                if (isPlay) {
                    cancelDialog();
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showFullVideo(AdVideoHelper.mainActivity.get(), adData, onAdShowListner);
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // With no timed load the event carries an empty object; otherwise a start at
                    // 1000 and a finish at 3500 send duration "2500".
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
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mEcpm = 0.0;
                // A pending show is given up: the flag is cleared, cancelDialog is called, and the
                // failure is logged as "Timeout" plus the code, such as "Timeout3" for code 3.
                if (isPlay) {
                    isPlay = false;
                    cancelDialog();
                    logShowBeyoud("Timeout" + error.getCode());
                }
                // The show listener also gets the load failure, so a caller waiting on a pending
                // show hears of it here.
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
                // A display failure is reported, but no new load is started here.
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
            public void onAdDisplayed(MaxAd ad) {
                if (onAdShowListner != null) {
                    onAdShowListner.adShow(adData);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Reloads right after close so the next show can be immediate; onAdLoadStart
                // begins fresh timing because the last load result reset loadStart.
                mEcpm = 0.0;
                mInterstitialAd.loadAd();
                onAdLoadStart();
                if (onAdShowListner != null) {
                    // Interstitial closes always pass true to the show listener.
                    onAdShowListner.reward(true, adData);
                }
            }
        });

        mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // Fills adData with the network placement and the revenue as text before
                // startPlay; for example, 0.0025 becomes bidding "0.0025". Only revenue above 0
                // reaches AdVideoHelper and Tenjin, while Adjust and Firebase get every value,
                // zero included.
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
     * Shows at once if an ad is ready; otherwise it sets isPlay, calls showLoading and loads,
     * leaving onAdLoaded to call back here. setListner runs in both branches before showAd or
     * loadAd, so callbacks reach this caller.
     */
    public void showFullVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        if (mInterstitialAd == null) {
            //创建一个全屏视频广告
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID(MaxAdID.FULL_VIDEO), activity);
        }
        if (mInterstitialAd.isReady()) {
            isPlay = false;
            setListner(adData, onAdShowListner);
            mInterstitialAd.showAd();
        } else {
            isPlay = true;
            showLoading(activity);
            setListner(adData, onAdShowListner);
            mEcpm = 0.0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner) {
        showFullVideo(activity, adData, onAdShowListner);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        setListner(null, null);
    }

    @Override
    public void preLoad() {
        if (mInterstitialAd != null) {
            clearPlay();
            mEcpm = 0.0;
            mInterstitialAd.loadAd();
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
        return "Full1";
    }
}
