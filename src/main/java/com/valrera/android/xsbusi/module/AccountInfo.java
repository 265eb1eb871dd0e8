package com.valrera.android.xsbusi.module;

/**
 * The player's balance, as the account and withdraw replies give it.
 */
public class AccountInfo extends BaseRespBean {
    public Data data;

    public static class Data {
        public String balance;
    }
}
