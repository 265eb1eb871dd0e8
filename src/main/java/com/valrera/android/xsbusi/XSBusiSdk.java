/*
 * Static pass-throughs for the game. Switches and rates come from InitConfigService's data,
 * fetched again on each call. Balance and account refresh go through GameDataService, red-packet
 * values through RedPacketServiceV3, and withdraw config and requests through WithdrawServiceV5.
 * Each of these services is the single one that ServiceManager keeps for the process.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.Map;

/**
 * Static entry points over the business services.
 */
public class XSBusiSdk {
    /**
     * Nothing is cached here, so each getter reflects the latest config the service holds.
     */
    private static InitConfig.Data init() {
        return ServiceManager.getService(InitConfigService.class).getData();
    }

    public static String getAB() {
        return init().ab;
    }

    public static boolean isBusiOpen() {
        return init().busiOpen;
    }

    public static boolean isBidding() {
        return init().bidding;
    }

    public static boolean getOptimizePop() {
        return init().optimizePop;
    }

    public static boolean isAnswerInsertion() {
        return init().answerInsertion;
    }

    public static double[] getTaiChiTop() {
        return init().taiChiTop;
    }

    public static double getUSRate() {
        return init().usRate;
    }

    public static double getBxToUsRate() {
        return init().bxToUsRate;
    }

    public static int getFullVideo3() {
        RedPacketConfigV2 config = ServiceManager.getService(RedPacketServiceV3.class).getCurrentConfig();
        // Gives 0 until the red-packet config, and its data, have loaded.
        return config == null || config.data == null ? 0 : config.data.fullVideo3;
    }

    /**
     * The balance as the account service formats it for display; getUserAmount gives the number.
     */
    public static String getCashAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static double getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    /**
     * Starts a new account fetch; the balance getters change only when it completes.
     */
    public static void refreshAccount() {
        ServiceManager.getService(GameDataService.class).updateConfig();
    }

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT();
    }

    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).getNewWithdrawConfig(callback);
    }

    /**
     * Both withdraw paths take the amount entry's id and a pay type, and the result comes back
     * asynchronously through the callback.
     */
    public static void withdraw(int id, String payType, Map<String, Object> params, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).withdraw(id, payType, params, callback);
    }

    public static void withdrawBear(int id, String payType, Map<String, Object> params, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).withdrawBear(id, payType, params, callback);
    }
}
