package com.bratavio.lib.version;

/**
 * Holder through which some callers reach the shared helpers: CalendarHelper.StringUtils,
 * CalendarHelper.DateTimeUtils and CalendarHelper.UrlHelper.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    public static class StringUtils extends com.bratavio.lib.util.text.StringUtils {
    }

    public static class DateTimeUtils extends com.bratavio.lib.version.DateTimeUtils {
    }

    public static class UrlHelper {

        public static String normalizeUrl(String url) {
            return com.bratavio.lib.common.util.UrlCodec.normalize(url);
        }
    }
}
