package com.valrera.android.sdk.loading;

import android.content.Context;

import com.valrera.android.sdk.R;

/**
 * The loading indicator shown while a screen or an ad show waits.
 */
public class LoadingDialog extends BaseDialog {
    private final Context activityContext;

    public LoadingDialog(Context context) {
        super(context);
        activityContext = context;
        setCancelable(false);
    }

    @Override
    protected Context getActivityContext() {
        return activityContext;
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_loading;
    }

    @Override
    protected void initView() {
    }
}
