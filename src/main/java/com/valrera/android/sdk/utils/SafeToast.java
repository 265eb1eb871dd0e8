/*
 * Lets any thread show a toast by posting the Toast creation to the main looper.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast from any thread.
 */
public class SafeToast {
    public static void show(final Context context, final String text, final int duration) {
        // Posting means that even on the main thread the toast appears after the current task
        // ends, not right away.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
