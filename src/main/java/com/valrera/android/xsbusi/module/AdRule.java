package com.valrera.android.xsbusi.module;

/**
 * A multiplier rule: the win range [times[0], times[1]] (-1 open) and the gaps between triggers.
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
