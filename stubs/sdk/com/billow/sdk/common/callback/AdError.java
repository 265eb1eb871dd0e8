/** Stand-in for the Billow ads SDK, which can't be had here: a load error carrying only its code. */
package com.billow.sdk.common.callback;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
