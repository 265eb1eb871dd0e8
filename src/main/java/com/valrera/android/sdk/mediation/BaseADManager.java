package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.util.Log;

import com.valrera.android.sdk.loading.LoadingDialog;

/**
 * isPlay marks a show that waits for a load; the loading dialog is up while it waits.
 */
public abstract class BaseADManager {
    protected volatile boolean isPlay;
    private LoadingDialog loadingDialog;

    protected void showLoading(Activity activity) {
        cancelDialog();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    protected void cancelDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void logShowBeyoud(String msg) {
        Log.e("xxx", getVideoType() + " show failed: " + msg);
    }

    public abstract String getVideoType();
}
