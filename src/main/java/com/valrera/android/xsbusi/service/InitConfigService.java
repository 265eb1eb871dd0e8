/*
 * isExpired is always true and updates are blocked while one runs, so each updateConfig refetches
 * unless one is in flight. Getters go through getData, so they read a shared empty Data until a
 * reply with data arrives, and never dereference a null config.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InitConfig;

import java.util.List;

/**
 * The init config. Every update asks the server again; until one arrives the getters read an
 * empty config.
 */
public class InitConfigService extends BaseService<InitConfig> {
    /**
     * A single shared instance, read by every getter whenever config or its data is null.
     */
    private static final InitConfig.Data EMPTY = new InitConfig.Data();

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }

    @Override
    protected boolean isExpired() {
        return true;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    public InitConfig.Data getData() {
        return config == null || config.data == null ? EMPTY : config.data;
    }

    public List<CombineRule> getCombineRules() {
        return getData().combineRules;
    }

    public int[] getCombineTip() {
        return getData().combineTip;
    }

    public List<AdRule> getForceCfgs() {
        return getData().forceCfgs;
    }

    public String getInsertionConfig() {
        // A null insertion config reads as an empty string, so callers can use the result without
        // a null check.
        return getData().insertionConfig == null ? "" : getData().insertionConfig;
    }

    public boolean isQtsOpen() {
        return getData().qtsOpen;
    }
}
