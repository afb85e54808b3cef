package com.bratavio.lib.util;

/**
 * Holder through which some callers reach the shared string checks as CommonUtils.StringUtils.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static class StringUtils extends com.bratavio.lib.util.text.StringUtils {
    }
}
