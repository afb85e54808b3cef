package com.bratavio.lib.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The settings store keeps each settings file encrypted with a password stream and reads it back
 * with the same password; the vaults encrypt file headers block-wise with a cipher made from a
 * text key; backups compare MD5 hex digests.
 */
public class CipherStreamsTest {

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void passwordStreamRoundTripAndOtherPasswordFails() throws Exception {
        byte[] plain = "{\"enabled\":true}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        OutputStream enc = CipherStreams.openEncryptStream("settings.db", stored);
        enc.write(plain);
        enc.close();
        assertFalse(Arrays.equals(plain, stored.toByteArray()));

        InputStream dec = CipherStreams.openDecryptStream("settings.db", new ByteArrayInputStream(stored.toByteArray()));
        assertArrayEquals(plain, readAll(dec));

        byte[] other;
        try {
            other = readAll(CipherStreams.openDecryptStream("other", new ByteArrayInputStream(stored.toByteArray())));
        } catch (Exception badPadding) {
            other = null;
        }
        assertFalse(Arrays.equals(plain, other));
    }

    @Test
    public void blockCipherFromTextKeyAndChecks() throws Exception {
        Cipher enc = CipherFactory.createCipherByName("vault key", Cipher.ENCRYPT_MODE, "AES", "AES/ECB/NoPadding");
        Cipher dec = CipherFactory.createCipherByName("vault key", Cipher.DECRYPT_MODE, "AES", "AES/ECB/NoPadding");
        byte[] header = new byte[32];
        for (int i = 0; i < header.length; i++) {
            header[i] = (byte) i;
        }
        byte[] sealed = CipherStreams.cipherBytes(enc, header);
        assertArrayEquals(header, CipherStreams.cipherBytesChecked(dec, sealed));
        try {
            CipherStreams.cipherBytesChecked(dec, new byte[10]);
            fail("a partial block must be refused");
        } catch (CryptoException expected) {
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digestHex("abc", "US-ASCII", "MD5"));
    }
}
