/*
 * Maps ad names to the MAX ad unit ids that the managers load, and exposes separate getters for
 * the Billow app and placement ids.
 */
package com.valrera.android.sdk.mediation.max;

public class MaxAdID {

    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";

    private static final String FULL_PLACEMENTID = "YOUR_MAX_FULL_AD_UNIT_ID";
    private static final String REWARD_PLACEMENTID = "YOUR_MAX_REWARD_AD_UNIT_ID";

    private static final String BILLOW_APP_ID = "YOUR_BILLOW_APP_ID";
    private static final String BILLOW_FULL_PLACEMENTID= "YOUR_BILLOW_FULL_PLACEMENT_ID";
    private static final String BILLOW_REWARD_PLACEMENTID = "YOUR_BILLOW_REWARD_PLACEMENT_ID";

    public static void init(){}

    public static String getRewardAdId(){
        return REWARD_PLACEMENTID;
    }

    public static String getBillowAppId(){
        return BILLOW_APP_ID;
    }

    /**
     * getKwaiFullAdId and getKwaiRewardAdId return the Billow placement ids, not the MAX ones.
     */
    public static String getKwaiFullAdId(){
        return BILLOW_FULL_PLACEMENTID;
    }
    public static String getKwaiRewardAdId(){
        return BILLOW_REWARD_PLACEMENTID;
    }

    /**
     * The full video and interstitial names share one unit id. adName must not be null, because
     * equals is called on it, and an unrecognised name returns null.
     */
    public static String getAdID(String adName) {
        if (adName.equals(FULL_VIDEO)) {
            return FULL_PLACEMENTID;
        } else if (adName.equals(REWARD_VIDEO)) {
            return REWARD_PLACEMENTID;
        } else if (adName.equals(INTERSTITIAL)) {
            return FULL_PLACEMENTID;
        }
        return null;
    }
}
