package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The init config: switches, rates and rules that the business code reads.
 */
public class InitConfig extends BaseRespBean {
    public Data data;

    public static class Data {
        public String ab;
        public boolean busiOpen;
        public boolean bidding;
        public boolean optimizePop;
        public boolean answerInsertion;
        public String insertionConfig;
        public boolean qtsOpen;
        public double[] taiChiTop;
        public double usRate;
        public double bxToUsRate;
        public String country;
        public double controlAmount;
        /**
         * Seconds between two ad shows.
         */
        public int adCd;
        public List<CombineRule> combineRules;
        public int[] combineTip;
        public List<AdRule> forceCfgs;
    }
}
