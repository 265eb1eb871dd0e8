package com.valrera.android.xsbusi.module;

/**
 * The envelope of every server reply: code 0 is success, anything else carries msg.
 */
public class BaseRespBean {
    public int code;
    public String msg;
}
