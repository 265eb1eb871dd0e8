/*
 * Screen size helper that reads the display metrics of the context's resources.
 */
package com.valrera.android.sdk.yinsi;

import android.content.Context;

public class DensityUtils {
    /**
     * The display width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
