/*
 * Forwards an event from the game, with its params as a JSON object string, to UnityNative, which
 * files it with the analytics helper.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSdk {
    public static void onEvent(String name, String json) {
        UnityNative.OnEventString(name, json);
    }
}
