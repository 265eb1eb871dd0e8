package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * The start: analytics, attribution and ads, then the configs and the account from the server.
 */
public class ValreRaApplication extends Application {
    public static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.context = this;
        if (XSBusi.baseUrl == null) {
            XSBusi.baseUrl = getString(R.string.xsbusi_base_url);
        }
        if (DataCenter.getLong("TENJIN_QQ_FIRST_TIME", 0) == 0) {
            DataCenter.putLong("TENJIN_QQ_FIRST_TIME", System.currentTimeMillis());
        }
        StatisticsHelper.init(this);
        MediationManger.initMediation(this);
        GoogleAttrManager.getInstance().getAttrInfo();
        // The services are made here, on the main thread, for this application.
        ServiceManager.clear();
        ServiceManager.getService(InitConfigService.class).updateConfig();
        ServiceManager.getService(RedPacketServiceV3.class).updateConfig();
        XSBusiSdk.refreshAccount();
    }
}
