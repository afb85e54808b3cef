package com.bratavio.codec.crypto;

/**
 * Stand-in for the vendor codec library's encryption service (not in the tree; its cipher and key
 * are not known here). The stand-in hands the bytes on unchanged, and the loopback category-server
 * stand-in reads and writes them the same way, so requests stay readable only between the two.
 */
public class EncryptionService {

    public static byte[] encrypt(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] decrypt(byte[] data) {
        return data == null ? null : data.clone();
    }
}
