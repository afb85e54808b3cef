package com.bratavio.java.asset;

/**
 * Stand-in for the app's string/asset cipher. The key and cipher of the hidden strings are not in
 * the tree, so this decodes and encrypts nothing: both members return null, which every caller
 * treats as failure (assets not copied or cached, integrity check fails closed).
 */
public class AesEncryptor {

    private AesEncryptor() {
    }

    /** Always null: the hidden text is not recovered. */
    public static String decodeString(String encoded) {
        return null;
    }

    /** Always null: nothing is encrypted. */
    public static byte[] encrypt(String text) {
        return null;
    }
}
