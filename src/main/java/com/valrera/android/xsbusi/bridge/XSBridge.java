package com.valrera.android.xsbusi.bridge;

/**
 * The game's receiver of the SDK's answers.
 */
public interface XSBridge {
    void XSSdkCallback(String name, String json);
}
