/*
 * Wraps android.util.Log with one tag and an on/off switch fixed at construction; when off, every
 * call returns without logging.
 */
package com.gardebex.bfc.module.account.bean;

import android.util.Log;

/**
 * Log output under one tag, switched on or off as a whole.
 */
public class CommonLog {
    private final String tag;
    private final boolean enabled;

    public CommonLog(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void v(String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public void d(String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public void e(String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
