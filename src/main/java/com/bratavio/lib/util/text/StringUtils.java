package com.bratavio.lib.util.text;

/**
 * Null-safe string checks shared by the whole app. The StringUtils classes in the other lib
 * packages extend this one, so every import reaches the same rules.
 */
public class StringUtils {

    /**
     * Null and whitespace-only strings both count as blank.
     */
    public static boolean isBlank(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * Only null and "" count as empty; whitespace is content.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Same as isEmpty: null or "".
     */
    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    /**
     * True when value equals one of the candidates; a null value or null list never matches.
     */
    public static boolean equalsAny(String value, String... candidates) {
        if (value == null || candidates == null) {
            return false;
        }
        for (String candidate : candidates) {
            if (value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
