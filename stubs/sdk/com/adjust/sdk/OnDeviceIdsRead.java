/** Stand-in for the Adjust SDK, which can't be had here: answers Adjust.getGoogleAdId. */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
