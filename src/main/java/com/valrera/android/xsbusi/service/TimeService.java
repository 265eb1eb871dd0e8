package com.valrera.android.xsbusi.service;

/**
 * The time the daily counters go by.
 */
public class TimeService {
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
