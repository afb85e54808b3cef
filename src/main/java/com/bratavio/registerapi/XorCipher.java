/*
 * Applies a repeating-key XOR to byte arrays; decrypt simply calls xor.
 */
package com.bratavio.registerapi;

class XorCipher {
    String key;
    int keyLength;

    public XorCipher(String key) {
        this.key = new String(key);
        keyLength = this.key.length();
    }

    byte[] xor(byte[] pcPlainBuffer) {
        byte[] pcEncryptedBuffer = null;
        if (pcPlainBuffer != null && pcPlainBuffer.length > 0) {
            pcEncryptedBuffer = new byte[pcPlainBuffer.length];
            int keyChar = 0;
            for (int counter = 0; counter < pcPlainBuffer.length; counter++) {
                // An empty key makes keyLength zero, so this line throws ArithmeticException.
                keyChar = counter % keyLength;

                pcEncryptedBuffer[counter] = (byte) (pcPlainBuffer[counter] ^ key
                        .charAt(keyChar));
                // a zero result is replaced by the key character itself
                if (pcEncryptedBuffer[counter] == (byte) 0) {
                    // A plain byte equal to the key byte would give zero, so the key byte is
                    // stored instead. decrypt then xors it back to zero, swaps in the key byte,
                    // and returns the plain byte.
                    pcEncryptedBuffer[counter] = (byte) key.charAt(keyChar);
                }
            }
        }
        return pcEncryptedBuffer;
    }

    byte[] decrypt(byte[] encryptedText) {
        return xor(encryptedText);
    }
}
