/*
 * Base for dialogs that supply their own layout, views and activity. onCreate installs the
 * subclass layout, lets it bind views, then makes the window transparent, centred and sized short
 * side by long side. show and dismiss both go through isInvalidContext, so neither reaches Dialog
 * once the activity is finishing or destroyed.
 */
package com.valrera.android.sdk.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so the subclass can find its views; the window is
        // set up last.
        setContentView(getLayout());
        initView();
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = window.getAttributes();


        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Width takes the smaller and height the larger dimension, so a 2340x1080 landscape
        // display still gives 1080 wide by 2340 high.
        int sWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        int sHeight = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        lp.width = sWidth;
        lp.height = sHeight;

        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        if (!isInvalidContext()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing() && !isInvalidContext())
            super.dismiss();
    }

    /**
     * 上下文是否有效
     * @return true 无效，否则 有效
     */
    protected final boolean isInvalidContext(){
        // The dialog's own context is tried first, getActivityContext only when that is not an
        // Activity. After JELLY_BEAN_MR1 a destroyed activity also counts as invalid.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity.isFinishing() || activity.isDestroyed();
            } else {
                return activity.isFinishing();
            }
        } else if (getActivityContext() instanceof Activity) {
            Activity activity = (Activity) getActivityContext();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity.isFinishing() || activity.isDestroyed();
            } else {
                return activity.isFinishing();
            }
        } else {
            // With no Activity from either source, show and dismiss do nothing.
            return true;
        }
    }

    protected abstract Context getActivityContext();

    protected abstract int getLayout();

    protected abstract void initView();


}
