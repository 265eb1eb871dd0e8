package com.valrera.android.xsbusi.bridge;

import android.util.Log;

/**
 * Holds the bridge the game hands in; until then the answers are only logged.
 */
public class BridgeHelper {
    private static XSBridge bridge = new XSBridge() {
        @Override
        public void XSSdkCallback(String name, String json) {
            Log.i("BridgeHelper", name + " " + json);
        }
    };

    public static XSBridge getBridge() {
        return bridge;
    }

    public static void setBridge(XSBridge xsBridge) {
        bridge = xsBridge;
    }
}
