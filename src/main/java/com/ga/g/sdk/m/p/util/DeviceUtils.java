/*
 * Returns the system WebView's default user-agent string for the given context.
 */
package com.ga.g.sdk.m.p.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * description : 设备信息
 */

public final class DeviceUtils {
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
