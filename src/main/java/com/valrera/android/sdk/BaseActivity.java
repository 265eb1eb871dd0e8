/*
 * Base for screens: onCreate sets the subclass's layout, then calls initView and then initData.
 * showLoading and hideLoading post their work to the UI thread and share one lazily made
 * LoadingDialog, and toasts go through SafeToast, so all of these can be called from background
 * callbacks.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.sdk.utils.SafeToast;

/**
 * Sets the layout, then initView, then initData. Loading and toasts may be called from any
 * thread.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Made on first showLoading and reused after that; it is touched only inside runOnUiThread.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView so that findViewById finds its views.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected abstract void initData();

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When showLoading was never called there is no dialog, and this does nothing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * SafeToast posts to the main looper, so this works from any thread.
     */
    public void showToast(String text) {
        SafeToast.show(this, text, Toast.LENGTH_SHORT);
    }
}
