/** Stand-in for the Adjust SDK, which can't be had here: an event to track, known by its token. */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
