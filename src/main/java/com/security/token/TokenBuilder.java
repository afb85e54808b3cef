package com.security.token;

public class TokenBuilder {
    private final String appName;

    public TokenBuilder(String appName) {
        this.appName = appName;
    }

    /**
     * Builds a token of the form "$bt3|android_1_0_0$" + key hash + "$" + mixed input.
     * @param input The string to put into the token
     * @return The token
     */
    public final String buildToken(String input) {
        new KeyMixer();
        Hasher hasher = new Hasher(appName);
        byte[] keyBytes = KeyMixer.getKeyBytes();
        String encryptedInput = KeyMixer.mix(input, keyBytes);
        // The hash covers the same key bytes used to mix the input.
        String keyHash = hasher.hash(keyBytes);

        // "1.0.0" becomes "1_0_0", so the prefix is always "$bt3|android_1_0_0$".
        String prefix = "$bt3|android_" + "1.0.0".replace(".", "_") + "$";
        return prefix + keyHash + "$" + encryptedInput;
    }
}
