package com.bratavio.lib.util.encoding;

/**
 * Hex text of byte arrays.
 */
public class BytesEncoder {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    /** Two hex digits per byte, upper case when asked. */
    public static String encode(byte[] bytes, boolean upperCase) {
        char[] digits = upperCase ? UPPER : LOWER;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits[(b >> 4) & 0xF]).append(digits[b & 0xF]);
        }
        return sb.toString();
    }
}
