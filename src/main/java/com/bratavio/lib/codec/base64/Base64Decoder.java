package com.bratavio.lib.codec.base64;

import android.util.Base64;

/**
 * Base64 decoding in place.
 */
public class Base64Decoder {

    /**
     * Replaces the Base64 text in the buffer by the decoded bytes, one char per byte (0-255);
     * white space in the text is ignored.
     */
    public static void decode(StringBuffer buffer) {
        byte[] decoded = Base64.decode(buffer.toString(), Base64.DEFAULT);
        buffer.setLength(0);
        for (byte b : decoded) {
            buffer.append((char) (b & 0xFF));
        }
    }
}
