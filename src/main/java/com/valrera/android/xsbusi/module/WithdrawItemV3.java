package com.valrera.android.xsbusi.module;

/**
 * A cash withdraw item and the player's progress towards it.
 */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    public int type;
    public int residue;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
    public boolean isSelected;
}
