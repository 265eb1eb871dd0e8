package com.valrera.android.sdk.utils;

import android.content.Context;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * Country settings: the ad SDK's country code and the init config's country id ("2" Brazil,
 * "14"/"15" Arabic, others the default flow).
 */
public class IDT {
    public static void putCountry(String iso) {
        DataCenter.putString(StatisticsHelper.KEY_COUNTRY, iso);
    }

    public static String getCountryString() {
        return DataCenter.getString(StatisticsHelper.KEY_COUNTRY, "");
    }

    public static String getCountry() {
        return ServiceManager.getService(InitConfigService.class).getData().country;
    }

    /**
     * The balance above which the one-time FLAG300 report goes out.
     */
    public static double getControlAmount() {
        return ServiceManager.getService(InitConfigService.class).getData().controlAmount;
    }

    /**
     * The app ships one language, so the context stays as it is.
     */
    public static Context attachBaseContext(Context context) {
        return context;
    }
}
