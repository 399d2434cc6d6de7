/*
 * Thin wrappers that send a tagged message to the Android log at debug or info level.
 */
package com.ga.g.sdk.m.p.util;

import android.util.Log;

/**
 * description : 日志输出
 */

public final class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
