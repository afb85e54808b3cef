package com.bratavio.codec.encoding;

import android.util.Base64;

/**
 * Stand-in for the vendor codec library's text encoding service (not in the tree): Base64 with the
 * android.util.Base64 flags the caller passes (8 = URL_SAFE); null on failure.
 */
public class EncoderService {

    public static String encode(byte[] data, int flags) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
