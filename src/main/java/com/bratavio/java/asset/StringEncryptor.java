/*
 * Encrypts non-blank strings with a Cipher. Its transformation, key algorithm, key material and IV
 * are each held as encoded text and turned into strings through decodeString, which delegates to
 * FileHashUtils. encrypt builds the cipher, initialises it with createKeySpec's key and the IV,
 * then runs doFinal on the text. A null decode or any crypto exception is logged under "GENERAL"
 * and makes encrypt return null. Hashing uses decodeString for its algorithm name too.
 */
package com.bratavio.java.asset;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.FileHashUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryptor
{
  public static byte[] encrypt(String text)
  {
    byte[] result = null;
    if ((text != null) && (!isBlank(text)))
    {
      Cipher cipher;
      try
      {
        String str1 = decodeString("E48880E6B080E6BC80E79C80E69880E6A480E78C80E6A080E2BC80E48C80E48880E48C80E2BC80E58080E4AC80E48C80E58C80E39480E58080E68480E69080E69080E6A480E6B880E69C80");
        if (str1 == null)
          return result;
        cipher = Cipher.getInstance(str1);
        if (cipher == null)
          return result;
      }
      catch (NoSuchAlgorithmException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
        return result;
      }
      catch (NoSuchPaddingException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
        return result;
      }
      try
      {
        String str2 = decodeString("E68880E6B080E6BC80E79C80E69880E6A480E78C80E6A080");
        if (str2 == null)
          return result;
        // Mode 1 is Cipher.ENCRYPT_MODE. The IV bytes come from the decoded string in the platform
        // default charset, so their length must suit the cipher or init fails and is logged.
        cipher.init(1, createKeySpec(), new IvParameterSpec(str2.getBytes()));
      }
      catch (InvalidKeyException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
        return result;
      }
      catch (InvalidAlgorithmParameterException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
        return result;
      }
      catch (Exception e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
        return result;
      }
      try
      {
        // getBytes uses the platform default charset, so the ciphertext depends on that charset
        // for non-ASCII text.
        result = cipher.doFinal(text.getBytes());
      }
      catch (IllegalBlockSizeException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
      }
      catch (BadPaddingException e)
      {
        LogHelper.logException("GENERAL", 5, " ", e);
      }
    }
    return result;
  }

  /**
   * Pairs the decoded key bytes with a decoded key-algorithm name. This is the same encoded value
   * that encrypt uses for the IV. A null name returns null, and init then fails.
   */
  private static SecretKeySpec createKeySpec()
  {
    byte[] keyBytes = loadKeyBytes();
    String str = decodeString("E48880E6B080E6BC80E79C80E69880E6A480E78C80E6A080");
    if (str == null)
      return null;
    return new SecretKeySpec(keyBytes, str);
  }

  private static byte[] loadKeyBytes()
  {
    return decodeString("E68C80E6BC80E6B480E2B880E78480E79480E6A480E68C80E6AC80E6A080E69480E68480E6B080E2B880E6B480E6BC80E68880E6A480E6B080E69480E2B880E68480E6B880E69080E78880E6BC80E6A480E69080").getBytes();
  }

  private static boolean isBlank(String text)
  {
    // trim drops every character at or below a space, so text made only of spaces, tabs or
    // newlines counts as blank.
    return text.trim().length() == 0;
  }

  public static String decodeString(String encoded)
  {
    String str = null;
    // Null or empty input returns null without calling FileHashUtils.
    if ((encoded != null) && (!encoded.equals("")))
      str = FileHashUtils.decodeString(encoded);
    return str;
  }
}
