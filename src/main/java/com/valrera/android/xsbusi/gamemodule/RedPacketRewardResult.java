/*
 * Holds a reward claim's outcome in public fields, which are sent to the game as JSON.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * The outcome of a reward claim, sent to the game as JSON.
 */
public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public int type;
    public String amount;
    public int source;
    public boolean huanChongStatus;

    /**
     * source stays 0 and huanChongStatus stays false unless they are set later.
     */
    public RedPacketRewardResult(int code, String msg, String configId, int type, String amount) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.amount = amount;
    }

    /**
     * Same as the five-argument form, plus the source.
     */
    public RedPacketRewardResult(int code, String msg, String configId, int type, String amount, int source) {
        this(code, msg, configId, type, amount);
        this.source = source;
    }
}
