package com.valrera.android.xsbusi.module;

/**
 * The red-packet config: up to which win a full-screen video is used.
 */
public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        public int fullVideo3;
    }
}
