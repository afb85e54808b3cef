package com.bratavio.cloudscan.util;

import android.util.Base64;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.error.ServiceException;

import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class BlowFish {

	private static SecretKeySpec									keySpec				= null;
	private static boolean									keySet				= false;
	private static SecretKeySpec									fixedKeySpec		= null;
	private static CharShifter	shifter = new CharShifter();
	private static String		encodedAlgorithm = new String("Grt}koxh");
	private Cipher							cipher = null;
	private String									mode = null;
	private String									padding = null;
	private boolean 																			useFixedKey = false;
	
	public BlowFish() {
		
		mode = new String("ECB");
		padding = new String("PKCS5Padding");
		
		try {
			// the algorithm name is stored shifted and restored here
			cipher = Cipher.getInstance(shifter.shiftString(encodedAlgorithm,5 ,6) + "/" + mode + "/" + padding);
		}
		catch(javax.crypto.NoSuchPaddingException nspe) {
			System.out.println (nspe);
		}
		catch(java.security.NoSuchAlgorithmException nsae) {
			System.out.println (nsae);
		}
		return;
	}
	
	public void setUseFixedKey (boolean value) {
		useFixedKey = value;
	}
	
	public static boolean setFixedKey (String keyToBeSet) {

		byte[] encryptionKey = null;
		boolean keySpecValue = false;

		encryptionKey = new byte[keyToBeSet.length ()];
		encryptionKey = keyToBeSet.getBytes();

		try {
			fixedKeySpec = new SecretKeySpec(encryptionKey, shifter.shiftString(encodedAlgorithm,5 ,6));
			keySpecValue = true;
		}
		catch(IllegalArgumentException uec) {
			System.out.println (uec);
			keySpecValue = false;
		}
		return keySpecValue;
	}
	
	/** function to check keyset status, and setting a key to keyspec
	 * param[IN] - keyToBeSet the key as a string
	 * return 	- boolean
	*/
	public static boolean setKey (String keyToBeSet)
	{
		byte[] encryptionKey;
		boolean keySpecValue = false;

		if(null == keyToBeSet)
		{
			keySet = false;
			return keySpecValue;
		}
		
		encryptionKey = new byte[keyToBeSet.length ()];
		encryptionKey = keyToBeSet.getBytes();

		try {
			keySpec = new SecretKeySpec(encryptionKey, shifter.shiftString(encodedAlgorithm,5 ,6));
		}
		catch(IllegalArgumentException uec) {
			System.out.println (uec);
			return keySpecValue;
		}
		keySpecValue = true;
		keySet = true;

		return keySpecValue;
	}

	public byte [] encryptBytes (byte[] stringToBeEncrypted) throws ServiceException
	{
		byte[] 	encryptedBytes = null;

		if(false == keySet)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encryptText: Encryption Key is not set. Returning");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			throw new ServiceException("encryptText", "Encryption Key", "Null value for Key", 14, null);
		}

		try
		{
			if (useFixedKey)
				cipher.init (Cipher.ENCRYPT_MODE, fixedKeySpec);
			else
				cipher.init (Cipher.ENCRYPT_MODE, keySpec);
			encryptedBytes = cipher.doFinal(stringToBeEncrypted);
		}
		catch(IllegalBlockSizeException ibse) {
			System.out.println (ibse);
			throw new ServiceException("encryptText", "Cipher", ibse.toString(), 14, null);
		}
		catch(BadPaddingException bpe) {
			System.out.println (bpe);
			throw new ServiceException("encryptText", "Cipher", bpe.toString(), 14, null);
		}
		catch (InvalidKeyException ike) {
			System.out.println (ike);
			throw new ServiceException("encryptText", "Encryption Key", ike.toString(), 14, null);
		}

		return encryptedBytes;
	}

	public byte [] decryptBytes (byte[] stringToBeDecrypted) throws ServiceException
	{
		byte[] 	decryptedBytes = null;

		if(false == keySet)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encryptText: Encryption Key is not set. Returning");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			throw new ServiceException("decryptText", "Encryption Key", "Null value for Key", 14, null);
		}

		try
		{
			if (useFixedKey)
				cipher.init(Cipher.DECRYPT_MODE, fixedKeySpec);
			else
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			decryptedBytes = cipher.doFinal(stringToBeDecrypted);
		}
		catch(IllegalBlockSizeException ibse) {
			System.out.println (ibse);
			throw new ServiceException("decryptText", "Cipher", ibse.toString(), 14, null);
		}
		catch(BadPaddingException bpe) {
			System.out.println (bpe);
			throw new ServiceException("decryptText", "Cipher", bpe.toString(), 14, null);
		}
		catch (InvalidKeyException ike) {
			System.out.println (ike);
			throw new ServiceException("decryptText", "Encryption Key", ike.toString(), 14, null);
		}

		return decryptedBytes;
	}
	
	public String encrypt (byte[] stringToBeEncrypted) throws ServiceException
	{
		byte[] 	byteArray = null;
		String  encryptedString = null;
		
		if(false == keySet)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encrypt: Encryption Key is not set. Returning");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			throw new ServiceException("encrypt", "Encryption Key", "Null value for Key", 14, null);
		}
		
		if (null == stringToBeEncrypted)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encrypt: Invalid params");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return encryptedString;
		}

		try
		{
			byteArray = encryptBytes(stringToBeEncrypted);
		}
		catch (ServiceException te)
		{
			throw te; //Just Rethrow
		}

		if(null == byteArray)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encrypt: encryptText returned null");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return encryptedString;
		}

		encryptedString = toBase64(byteArray);
		if(null == encryptedString)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::encrypt: bytesToString returned null");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return encryptedString;
		}
		return encryptedString;
	}
	
	public byte [] decrypt (String stringToBeDecrypted) throws ServiceException
	{
		byte[] 	decryptedBytes = null;
		byte[] 	byteArray = null;
		
		if(false == keySet)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::decrypt: Encryption Key is not set. Returning");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			throw new ServiceException("decrypt", "Encryption Key", "Null value for Key", 14, null);
		}
		
		if (null == stringToBeDecrypted)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::decrypt: Invalid params");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return decryptedBytes;
		}
		byteArray = fromBase64(stringToBeDecrypted);
		if(null == byteArray)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::decrypt: stringToBytes returned null");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return decryptedBytes;
		}

		try
		{
			decryptedBytes = decryptBytes(byteArray);
		}
		catch (ServiceException te)
		{
			throw te; //Just Rethrow
		}
		if(null == decryptedBytes)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::decrypt: decryptText returned null");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return decryptedBytes;
		}

		return decryptedBytes;
	}
	
	private String toBase64 (byte [] convertStr)
	{
		String str = null;

		if (null == convertStr)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::bytesToString: Invalid params");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return str;
		}

		str = Base64.encodeToString(convertStr, Base64.URL_SAFE|Base64.NO_WRAP);

		return str;
	}

	private byte[] fromBase64 (String convertStr)
	{
		byte [] bytes = null;
		
		if (null == convertStr)
		{
			if (DebugFlags.debugEnabled)
			{
				try
				{
					Logger.writeLog("BlowFish::stringToBytes: Invalid params");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return bytes;
		}

		try
		{
			bytes = Base64.decode(convertStr, Base64.URL_SAFE | Base64.NO_WRAP);
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println (iae);
			return bytes;
		}
		return bytes;
	}
}
