package com.bratavio.lib.security.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts and decrypts byte arrays and streams. The String-keyed methods use the password cipher
 * of CipherFactory (AES/CBC/PKCS5Padding, key and IV from the password), so data written by
 * openEncryptStream(p, ...) or encryptStream(p, ...) is read back by openDecryptStream(p, ...) or
 * decryptStream(p, ...).
 */
public class CipherStreams {

    private static final int BUFFER_SIZE = 8192;

    /** Runs the whole array through the cipher (Cipher.doFinal). */
    public static byte[] cipherBytes(Cipher cipher, byte[] data) throws CryptoException {
        try {
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cipher operation failed", e);
        }
    }

    /**
     * Like cipherBytes, but first checks that the data fills whole cipher blocks, which a cipher
     * without padding needs; otherwise throws CryptoException.
     */
    public static byte[] cipherBytesChecked(Cipher cipher, byte[] data) throws CryptoException {
        if (data == null) {
            throw new CryptoException("No data");
        }
        int blockSize = cipher.getBlockSize();
        if (blockSize > 0 && data.length % blockSize != 0) {
            throw new CryptoException("Data length " + data.length + " is not a multiple of the block size "
                    + blockSize);
        }
        return cipherBytes(cipher, data);
    }

    /** Encrypts the input into the output with the given cipher; closes both streams. */
    public static void encryptStream(Cipher cipher, InputStream in, OutputStream out)
            throws CryptoException, IOException {
        copyAndClose(in, new CipherOutputStream(out, cipher));
    }

    /** Decrypts the input into the output with the given cipher; closes both streams. */
    public static void decryptStream(Cipher cipher, InputStream in, OutputStream out)
            throws CryptoException, IOException {
        copyAndClose(in, new CipherOutputStream(out, cipher));
    }

    public static void encryptStream(String password, InputStream in, OutputStream out)
            throws CryptoException, IOException {
        encryptStream(CipherFactory.createStreamCipher(password, Cipher.ENCRYPT_MODE), in, out);
    }

    public static void decryptStream(String password, InputStream in, OutputStream out)
            throws CryptoException, IOException {
        decryptStream(CipherFactory.createStreamCipher(password, Cipher.DECRYPT_MODE), in, out);
    }

    /** A stream that decrypts what it reads from the given stream. */
    public static InputStream openDecryptStream(String password, InputStream in) throws CryptoException {
        return new CipherInputStream(in, CipherFactory.createStreamCipher(password, Cipher.DECRYPT_MODE));
    }

    /** A stream that encrypts what is written to it into the given stream; close it to finish. */
    public static OutputStream openEncryptStream(String password, OutputStream out) throws CryptoException {
        return new CipherOutputStream(out, CipherFactory.createStreamCipher(password, Cipher.ENCRYPT_MODE));
    }

    private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
