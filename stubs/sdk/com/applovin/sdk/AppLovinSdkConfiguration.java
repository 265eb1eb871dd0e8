/** Stand-in for the AppLovin MAX SDK, which can't be had here: the configuration handed to SdkInitializationListener. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
