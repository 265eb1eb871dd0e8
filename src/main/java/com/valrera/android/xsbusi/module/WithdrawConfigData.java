package com.valrera.android.xsbusi.module;

/**
 * Reply to the cash withdraw config request.
 */
public class WithdrawConfigData extends BaseRespBean {
    public WithdrawConfigBean data;
}
