package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * The app's context and the business server's base URL, read from the xsbusi_base_url setting
 * once per process.
 */
public class XSBusi {
    public static Context context;
    public static String baseUrl;
}
