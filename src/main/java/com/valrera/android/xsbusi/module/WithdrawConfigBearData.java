package com.valrera.android.xsbusi.module;

/**
 * Reply to the bear withdraw config request.
 */
public class WithdrawConfigBearData extends BaseRespBean {
    public WithdrawConfigBearBean data;
}
