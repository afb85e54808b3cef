/*
 * Static RSA helpers that turn an X.509-encoded public key into a PublicKey, turn hex text into
 * bytes, and decrypt data with RSA/ECB/PKCS1Padding under a public key. parsePublicKey, hexToBytes
 * and decrypt log their failures and return null. decodeHex and hexDigit throw AntiTheftException
 * instead. A fixed public key is also returned as hex text, in the form that hexToBytes accepts.
 */
package com.bratavio.java.antitheft;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.AntiTheftException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

	/**
	 * Returns null when the bytes are not a valid X.509 key spec or the RSA KeyFactory is
	 * unavailable.
	 */
	public static PublicKey parsePublicKey(byte[] publicKeyData) {
		PublicKey publicKey = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
					publicKeyData);
			publicKey = keyFactory.generatePublic(publicKeySpec);
		} catch (InvalidKeySpecException e) {
			LogHelper.logException("AT", Log.WARN,
					"RDMToolHelper Invalid key : ", e);
		} catch (NoSuchAlgorithmException e) {
			LogHelper.logException("AT", Log.WARN,
					"RDMToolHelper no algo present : ", e);
		}
		return publicKey;
	}
	/**
	 * Returns null for odd-length or non-hex input; a null string throws from toCharArray.
	 */
	public static byte[] hexToBytes(final String hex) {
		byte[] payloadByteArray = null;
		try {
			payloadByteArray = decodeHex(hex.toCharArray());
		} catch (AntiTheftException ex) {
			LogHelper.log("AT", Log.WARN, "RDMToolHelper decoder ex:  " + ex);
		}
		return payloadByteArray;
	}

	public static byte[] decrypt(byte[] encrypted, PublicKey publicKey) {
		Cipher cipher = null;
		byte[] decrypted = null;
		try {
			// If no cipher can be created, the block below is skipped and null is returned.
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e1) {
			LogHelper.logException("AT", Log.WARN,
					"RDMToolHelper NoSuchAlgorithmException : ", e1);
		} catch (NoSuchPaddingException e2) {
			LogHelper.logException("AT", Log.WARN,
					"RDMToolHelper NoSuchPaddingException: ", e2);
		}

		if (cipher != null) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, publicKey);
			} catch (InvalidKeyException e) {
				LogHelper.logException("AT", Log.WARN,
						"RDMToolHelper InvalidKeyException ", e);
			}

			try {
				// Returns null when the input length does not fit the key or the padding does not
				// check out.
				decrypted = cipher.doFinal(encrypted);
			} catch (IllegalBlockSizeException e) {
				LogHelper.logException("AT", Log.WARN,
						"RDMToolHelper IllegalBlockSizeException ", e);
			} catch (BadPaddingException e) {
				LogHelper.logException("AT", Log.WARN,
						"RDMToolHelper BadPaddingException ", e);
			}
		}

		return decrypted;
	}
	
	/**
	 * Returns the hex-encoded X.509 RSA public key.
	 */
	public static String getPublicKeyHex(){
		return "305C300D06092A864886F70D0101010500034B003048024100D5B64BDE17C1CF02D9BACD3CD076C46BD112EB2ACC4EC3178FF3699E80D5675B025A00B25ABBE815EDE19F6DB8948F2F4579F5D903824C26B272A539139F32F70203010001";
	}
	
	/**
	 * Decodes a hexadecimal string into a byte array.
	 */
	public static byte[] decodeHex(final char[] in) throws AntiTheftException {
		final int len = in.length;

		// An odd length, such as "ABC" with length 3, cannot form whole bytes, so it is rejected
		// before any work.
		if ((len & 0x01) != 0) {
			throw new AntiTheftException("Odd number of characters.");
		}

		// Two hex characters make one byte, so "1F2A" (length 4) gives a 2-byte array.
		final byte[] out = new byte[len >> 1];
		int f = 0;
		int i = 0;
		int j = 0;

		while (i < len) {
			// The first character is the high nibble. For "1F", 1 << 4 = 16, then 16 | 15 = 31,
			// which is 0x1F.
			f = hexDigit(in[i], i) << 4;
			i++;
			f = f | hexDigit(in[i], i);
			i++;
			// Values 128 to 255 wrap when cast. "FF" gives 255, which is stored as byte -1.
			out[j] = (byte) (f & 0xFF);
			j++;
		}
		return out;

	}

	/**
	 * Converts a hexadecimal character to its integer value.
	 */
	protected static int hexDigit(final char ch, final int index) throws AntiTheftException {
		// Character.digit accepts both upper- and lower-case hex letters and returns -1 for
		// anything else. The index in the message is the character's position in the input.
		final int digit = Character.digit(ch, 16);
		if (digit == -1) {
			throw new AntiTheftException("Illegal hexadecimal charcter " + ch + " at index " + index);
		}
		return digit;
	}

}
