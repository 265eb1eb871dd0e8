package com.valrera.android.xsbusi.gamemodule;

/**
 * code "0" is success; refresh asks the screen to reload the amount grid.
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;
}
