/** Stand-in for the Adjust SDK, which can't be had here: told when an attribution arrives. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
