package com.valrera.android.xsbusi.module;

/**
 * A countdown rule for the win range [times[0], times[1]] (-1 open): type 1 a fixed rate, type 2
 * a random one between rate and rate2.
 */
public class CombineRule {
    public int[] times;
    public int type;
    public int rate;
    public int rate2;
}
