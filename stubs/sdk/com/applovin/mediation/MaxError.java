/** Stand-in for the AppLovin MAX SDK, which can't be had here: a load error carrying only its code. */
package com.applovin.mediation;

public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
