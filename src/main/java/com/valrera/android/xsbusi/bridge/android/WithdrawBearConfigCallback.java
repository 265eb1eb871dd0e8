/*
 * Receives the withdraw config for the bear (2048 block) list once it has been fetched.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBearData;

public interface WithdrawBearConfigCallback {
    void onWithdrawConfigGet(WithdrawConfigBearData result);
}
