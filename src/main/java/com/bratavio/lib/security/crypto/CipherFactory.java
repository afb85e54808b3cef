package com.bratavio.lib.security.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates ciphers from a text key. The key bytes are the first 16 bytes of the SHA-256 of the
 * key text (UTF-8), so the same text always gives the same 128-bit key.
 */
public class CipherFactory {

    /** The transformation of the password streams of CipherStreams. */
    static final String STREAM_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * @param key            the key text
     * @param mode           Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param keyAlgorithm   the key algorithm, e.g. "AES"
     * @param transformation the cipher transformation, e.g. "AES" or "AES/ECB/NoPadding"
     */
    public static Cipher createCipherByName(String key, int mode, String keyAlgorithm, String transformation)
            throws CryptoException {
        if (key == null) {
            throw new CryptoException("No key");
        }
        try {
            byte[] hash = sha256(key);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), keyAlgorithm);
            if (transformation.indexOf("/CBC/") > 0) {
                cipher.init(mode, keySpec, new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot create cipher " + transformation, e);
        }
    }

    /** The cipher of the password streams: AES/CBC, key and IV both taken from the key text. */
    static Cipher createStreamCipher(String password, int mode) throws CryptoException {
        return createCipherByName(password, mode, "AES", STREAM_TRANSFORMATION);
    }

    private static byte[] sha256(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
    }
}
