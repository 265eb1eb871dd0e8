package com.valrera.android.xsbusi.module;

/**
 * Reply to a reward config request: the amount on offer and the player's state.
 */
public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public int videoMultipleTag;
        public boolean huanChongStatus;
        public int nextLevelTitleCount;
        public int level;
    }
}
