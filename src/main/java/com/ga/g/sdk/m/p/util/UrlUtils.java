/*
 * A URL counts as valid when it is non-null and non-empty; its format is not checked.
 */
package com.ga.g.sdk.m.p.util;

/**
 * description : url校验
 */

public final class UrlUtils {
    public static boolean isValid(String url) {
        return url != null && url.length() > 0;
    }
}
