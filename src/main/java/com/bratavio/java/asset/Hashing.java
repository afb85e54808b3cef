/*
 * Turns a byte array into an uppercase hex digest. digest decodes the algorithm name with
 * StringEncryptor.decodeString, hashes the whole array with MessageDigest and passes the result to
 * toHexString, which joins one two-character pair per byte. Null or empty input, or an unsupported
 * algorithm, gives null.
 */
package com.bratavio.java.asset;

import com.bratavio.lib.logging.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing
{
  public static String digest(byte[] data)
  {
    String str = null;
    if ((data != null) && (data.length > 0))
    {
      try
      {
        String str1 = StringEncryptor.decodeString("E58C80E4A080E48480E2B480E38480");
        if (str1 != null)
        {
          MessageDigest messageDigest = MessageDigest.getInstance(str1);
          messageDigest.update(data);
          str = toHexString(messageDigest.digest());
        }
      }
      catch (NoSuchAlgorithmException e)
      {
        e.printStackTrace();
      }
      catch (NullPointerException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
      }
    }
    return str;
  }

  public static String toHexString(byte[] data)
  {
    String str = null;
    if ((data != null) && (data.length > 0))
    {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < data.length; i++)
        buffer.append(toHexPair(data[i]));
      str = new String(buffer);
    }
    return str;
  }

  private static String toHexPair(byte value)
  {
    // Masking with 0xFF maps a negative byte into 0-255 so no sign-extended digits appear: byte -1
    // gives "FF", and byte 10 gives "A", padded to "0A" below.
    String str = Integer.toHexString(value & 0xFF).toUpperCase();
    return 1 == str.length() ? "0".concat(str) : str;
  }
}
