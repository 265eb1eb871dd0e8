/*
 * isExpired is always true, so every updateConfig call refetches, and isUpdateBlocked drops calls
 * made while one is in flight. The balance is cached apart from the account bean, so a reward or
 * withdraw can change it without a refetch.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AccountInfo;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The player's account. Every update reloads it; a reward or a withdraw sets the balance the
 * server gave.
 */
public class GameDataService extends BaseService<AccountInfo> {
    /**
     * Reads "0" until the first update or reward sets it; volatile, so a write is seen by reads on
     * any thread.
     */
    private volatile String balance = "0";

    @Override
    protected String getRequestAction() {
        return "osea/account/info";
    }

    @Override
    protected boolean isExpired() {
        return true;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        if (config.data != null) {
            setBalance(config.data.balance);
        }
    }

    public void setBalance(String balance) {
        // Stored already formatted, so "10.50" is kept as "10.5". Text that is not a number is
        // kept as it is, and getAmount then returns 0.
        this.balance = Utils.formatNumber(balance);
    }

    public double getAmount() {
        return Utils.getDoubleValue(balance);
    }

    public String getAmountString() {
        return balance;
    }

    public void onReward(int source, String amount, String balance) {
        setBalance(balance);
    }
}
