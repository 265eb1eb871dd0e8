/*
 * Gson fills this from the data field of the bear config reply. A single nested DTO carries both
 * the player's running 2048 total and one entry per bear withdraw item. Each entry has its own
 * 2048 price, its residue and its level count.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Bear items, paid for 2048 blocks, and the player's 2048 total.
 */
public class WithdrawConfigBearBean {
    public XiGuaExplainV3DTO xiGuaExplainV3;

    public static class XiGuaExplainV3DTO {
        public int spTotalGate;
        public List<WithdrawConfigsDTO> withdrawConfigs;

        public int getSpTotalGate() {
            return spTotalGate;
        }

        public static class WithdrawConfigsDTO {
            public int id;
            public String balance;
            public int spTotalGates;
            public int residue;
            public int totalLevel;
            public boolean isSelected;

            public int getSpTotalGates() {
                return spTotalGates;
            }
        }
    }
}
