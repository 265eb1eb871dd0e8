/*
 * Manages one Billow interstitial: loading it, showing it for a caller, and reporting load, show
 * and revenue events. A show request is kept in mAdData and mListner. When the ad is not ready,
 * isPlay marks the request pending and onAdLoaded shows it on the main activity once loading ends.
 * Each loadAd call registers a new listener whose callbacks update the shared price, timing and
 * request fields, and closing an ad starts the next load.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.interstitial.BillowInterstitialAd;
import com.billow.sdk.interstitial.BillowInterstitialAdListener;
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

public class KwaiADFullManager extends BaseADManager implements IAdVideoService {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static KwaiADFullManager adManager;

    private BillowInterstitialAd mInterstitialAd;
    /**
     * Start time in ms of the oldest unfinished load; 0 means none is being timed.
     */
    private volatile long loadStart = 0;
    /**
     * Price from the last successful load divided by 1000; reset to 0 whenever a new load starts
     * or a load fails.
     */
    private double mEcpm = 0;
    /**
     * The current show request; cleared after the ad closes, on clearPlay and on onDestroy.
     */
    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;

    public static KwaiADFullManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADFullManager();
        }
        return adManager;
    }

    /**
     * The first call creates the ad, discards any old request and loads; later calls reload only
     * when no ad is ready. Either way a pending show is cancelled by clearing isPlay, though the
     * request fields stay set.
     */
    public void loadFullAd() {
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            loadAd();
        } else {
            if (!mInterstitialAd.isReady()) {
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
        // Overlapping loads keep the earliest start: loads at 1000 ms and 1500 ms keep 1000, so a
        // finish at 3000 ms reports 2000.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mInterstitialAd.loadAd(MaxAdID.getKwaiFullAdId(), new BillowInterstitialAdListener() {
            @Override
            public void onAdLoaded(double price) {
                // A price of 2.5 gives 0.0025.
                mEcpm = price / 1000f;
                // A show requested while the ad was loading is fulfilled here, provided a main
                // activity is still held.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Without a recorded start time the event is sent with an empty JSON object.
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
            public void onAdShown() {
                //广告显示了
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                // startPlay receives the source id and the eCPM as the bidding string, e.g.
                // "0.0025".
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiFullAdId());
                    mAdData.setBidding("" + mEcpm);
                    mListner.startPlay(mAdData);
                }
                // Revenue goes out only with a positive price. The pattern gives eight decimals,
                // so 0.0025 becomes "0.00250000", and the comma swap keeps a dot in locales that
                // use a decimal comma.
                if(mEcpm>0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm,"KWAI","INTER");
                    try {
                        RequestHelper.reportAdjust(new DecimalFormat("0.00000000").format(mEcpm).replace(",", "."), "Kwai", "interstitial_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onAdClosed() {
                //广告关闭了
                mEcpm = 0;
                // The next load starts before the listener is told; the request is cleared only
                // after the reward call, which still reads it. Closing an interstitial always
                // reports reward true.
                loadAd();
                if (mListner != null) {
                    mListner.reward(true, mAdData);
                }
                mAdData = null;
                mListner = null;
                isPlay = false;
            }

            @Override
            public void onAdLoadTimeout() {
                //广告加载超时了
                mEcpm = 0;
                // Only a pending show is logged as a show failure; the listener hears of the error
                // either way.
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
     * Creates the ad if none exists, records the request, then shows it at once when ready;
     * otherwise marks it pending and loads, leaving onAdLoaded to show it.
     */
    public void showFullVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
        }
        mAdData = adData;
        mListner = listner;
        if (mInterstitialAd.isReady()) {
            isPlay = false;
            mInterstitialAd.showAd(activity);

        } else {
            isPlay = true;
            mEcpm = 0;
            loadAd();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, adData, listner);
    }

    /**
     * Drops the request without touching the ad or any load in progress.
     */
    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    @Override
    public void preLoad() {
        // This does nothing until loadFullAd or showFullVideo has created the ad. Any pending
        // show request is dropped.
        if (mInterstitialAd != null) {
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
     * The next loadFullAd or showFullVideo creates a fresh ad.
     */
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }

    /**
     * Prefix for every event this class sends, e.g. Full2_LOAD_START.
     */
    @Override
    public String getVideoType(){
        return "Full2";
    }
}
