/*
 * Computes a file's digest by streaming the file through a DigestInputStream and encoding the
 * result with BytesEncoder. It logs any failure and returns null in that case. The algorithm name
 * comes from decodeString, which turns hex into bytes and swaps the two bytes of each character.
 * Both paths add to the static checksum through updateChecksum.
 */
package com.bratavio.platform.utils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.encoding.BytesEncoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class FileHashUtils
{
	static int checksum = 0;

	public static String hashFile(String fileName)
	{
		String hashValue = null;
		FileInputStream fis = null;
		InputStream in = null;
		try
		{
			fis = new FileInputStream(fileName);
			String algorithm = decodeString("E4B480E49080E39480");
			MessageDigest hasher = MessageDigest.getInstance(algorithm);
			in = new DigestInputStream(fis, hasher);
			byte[] buffer = new byte[256 * 1024];
			// The bytes are discarded: reading to the end of the stream is what passes every byte
			// to hasher, and read returns -1 at the end.
			int bytesRead = in.read(buffer);
			while (bytesRead > 0)
			{
				bytesRead = in.read(buffer);
			}
			updateChecksum(buffer);
			hashValue = BytesEncoder.encode(hasher.digest(), true);
		} catch (Exception e)
		{
			LogHelper.log("REGISTRATION", 5, "FileUtils.bc " + e.toString());
		}

		// Closing the DigestInputStream also closes fis; the separate close covers a failure
		// before the wrapper existed.
		if (in != null)
		{
			try
			{
				in.close();
			} catch (IOException e)
			{
			}
		}

		if (fis != null)
		{
			try
			{
				fis.close();
			} catch (IOException e)
			{
			}
		}

		return hashValue;
	}

	private static void updateChecksum(byte[] buffer) {
		if (buffer != null)
		{
			for (int i = 0; i < buffer.length; i++)
			{
				checksum += buffer[i];
			}
		}
	}
	
	// Decodes a hex string whose characters have their two bytes swapped
	public static String decodeString(String data)
	{
		if (data == null)
		{
			return null;
		}

		byte[] bytes = hexToBytes(data);

		String str = new String(bytes);

		final StringBuffer sb = new StringBuffer();
		// change checksum
		updateChecksum(str.getBytes());
		for (int i = 0; i < str.length(); i++)
		{
			final char c = str.charAt(i);
			// 0x1234 gives cc 0x3400, the high byte shifted down is 0x12, so the appended char is
			// 0x3412.
			final char cc = (char) (c << 8);
			sb.append((char) (cc | ((0xff00 & c) >> 8)));
		}

		return new String(sb);
	}
	
	private static byte[] hexToBytes(String hex)
	{
		if (hex == null)
		{
			return null;
		}

		int len = hex.length();
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			// Each pair of hex digits makes one byte, so "7F" gives (7 << 4) + 15 = 127.
			bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}

		return bytes;
	}
}
