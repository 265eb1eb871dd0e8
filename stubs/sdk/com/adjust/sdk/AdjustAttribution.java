/** Stand-in for the Adjust SDK, which can't be had here: the attribution fields the app reads. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String adid;
    public String campaign;
}
