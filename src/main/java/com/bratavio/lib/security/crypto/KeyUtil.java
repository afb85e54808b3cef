package com.bratavio.lib.security.crypto;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random names and keys.
 */
public class KeyUtil {

    private static final SecureRandom random = new SecureRandom();

    /** A random UUID text, e.g. for a file name. */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /** A random 128-bit key as 32 hex characters. */
    public static String randomKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
