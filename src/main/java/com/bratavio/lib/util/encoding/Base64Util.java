package com.bratavio.lib.util.encoding;

import android.util.Base64;

/**
 * Base64 and hex text of byte arrays.
 */
public class Base64Util {

    /** The Base64 text of the bytes, on one line. */
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The bytes of a Base64 text (line breaks allowed). */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** The lower-case hex text of the bytes. */
    public static String toHex(byte[] bytes) {
        return BytesEncoder.encode(bytes, false);
    }
}
