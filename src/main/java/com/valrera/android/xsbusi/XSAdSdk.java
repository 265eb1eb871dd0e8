/*
 * The game's ad entry. init stores the activity and preloads ads. showAd enforces the init
 * config's cooldown, picks an IAdVideoService by ad type and turns the service's listener events
 * into VideoRewardCallback calls. The cooldown clock, lastShowTime, is shared by all ad types and
 * starts when an ad is actually shown.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.lang.ref.WeakReference;

/**
 * The game's ad entry: init with its activity, then shows by ad type with the init config's
 * cooldown between shows.
 */
public class XSAdSdk {
    /**
     * Events a service reports during one show: shown, started, the result of the reward, or an
     * error code.
     */
    public interface OnAdShowListner {
        void adShow(AdData adData);

        void startPlay(AdData adData);

        void reward(boolean reward, AdData adData);

        void error(String code, AdData adData);
    }

    /**
     * The game-facing result of a showAd call. onAdCD means the call was refused because of the
     * cooldown.
     */
    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }

    /**
     * Used by showInterVideo when the caller passes null, so showAd can call the callback without
     * null checks.
     */
    private static final VideoRewardCallback NO_CALLBACK = new VideoRewardCallback() {
        @Override
        public void onAdPlay() {
        }

        @Override
        public void onAdOver() {
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdCD() {
        }
    };

    /**
     * Starts at 0, so the first show is never blocked by the cooldown.
     */
    private static volatile long lastShowTime = 0;

    /**
     * The game's start call: keeps its activity for the ad shows and preloads every ad.
     */
    public static void init(Activity activity) {
        AdVideoHelper.mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
    }

    public static void showAd(final AdData adData, final VideoRewardCallback callback) {
        // adCd is in seconds. With adCd 30 the cooldown is 30000 ms, so a show 20 s after the last
        // one gets onAdCD.
        long cd = ServiceManager.getService(InitConfigService.class).getData().adCd * 1000L;
        // Ads marked cdIgnor skip the cooldown check but still reset it when they are shown.
        if (!adData.isCdIgnor() && System.currentTimeMillis() - lastShowTime < cd) {
            callback.onAdCD();
            return;
        }
        IAdVideoService service = getService(adData.getType());
        Activity activity = AdVideoHelper.mainActivity.get();
        // An unknown type or a collected activity gives onAdError without calling any service.
        if (service == null || activity == null) {
            callback.onAdError();
            return;
        }
        service.showVideo(activity, adData, new OnAdShowListner() {
            @Override
            public void adShow(AdData data) {
                // The clock resets only when an ad is shown, so a failed load or error does not
                // start a cooldown.
                lastShowTime = System.currentTimeMillis();
            }

            @Override
            public void startPlay(AdData data) {
                callback.onAdPlay();
            }

            @Override
            public void reward(boolean reward, AdData data) {
                // The service's play state is cleared before the game is told about the outcome,
                // in both the reward and error paths.
                service.clearPlay();
                // A show that ends without a reward reaches the game as onAdError, the same as a
                // failure.
                if (reward) {
                    callback.onAdOver();
                } else {
                    callback.onAdError();
                }
            }

            @Override
            public void error(String code, AdData data) {
                service.clearPlay();
                callback.onAdError();
            }
        });
    }

    /**
     * Shows the full-screen ad, tagged with the scene.
     */
    public static void showInterVideo(String scene, VideoRewardCallback callback) {
        AdData adData = new AdData();
        adData.setId(scene);
        adData.setSource(scene);
        // "interstitial" maps to the same full-screen instance as "full_video".
        adData.setType("interstitial");
        showAd(adData, callback == null ? NO_CALLBACK : callback);
    }

    /**
     * Any type other than the five listed gives null.
     */
    private static IAdVideoService getService(String type) {
        if ("reward_video".equals(type)) {
            return MediationManger.getReward1Instance();
        } else if ("reward_video2".equals(type)) {
            return MediationManger.getReward2Instance();
        } else if ("full_video".equals(type) || "interstitial".equals(type)) {
            return MediationManger.getFullInstance();
        } else if ("full_video2".equals(type)) {
            return MediationManger.getFull2Instance();
        }
        return null;
    }
}
