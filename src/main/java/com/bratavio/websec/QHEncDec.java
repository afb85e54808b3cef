package com.bratavio.websec;

/******************************************************************************************************
	FUNCTION:
		1:	DecryptBuffer(byte[] pbyBuff, int iBuffLen)
		2:	EncryptBuffer(byte[] pbyBuff, int iBuffLen)
*******************************************************************************************************/

//---------------------------------------------------------------------------------------------
/** Provides utility methods for encryption/decryption
	<P EXCLUDE=true>
***
***	GENERAL DESCRIPTION
***		This is class that Provides common routines for encryption/decryption.
***<br>
***	EncryptBuffer: 	 This will encrypt the input buffer
***	DecryptBuffer: 	 This will decrypt the input buffer.
*** =========================<br>
**/
//---------------------------------------------------------------------------------------------
class QHEncDec
{
	//---------------------------------------------------------------------------------------------
	/** Decrypts the buffer
	    @param			pbyBuff			The source buffer to be decrypted.
	    @param			iBuffLen		The key used to decrypt each byte of the buffer.
	    
		@return			byte[]			the decrypted buffer, or null if the source buffer is null.
	 */
	//---------------------------------------------------------------------------------------------
	static byte[] DecryptBuffer(byte[] pbyBuff, int iBuffLen)
	{
		if (null == pbyBuff)
			return null;

		byte[] pbyResult = new byte[pbyBuff.length];

		for (int i = 0; i < pbyBuff.length; ++i)
			pbyResult[i] = QhencdecDecryptByte(pbyBuff[i], iBuffLen);

		return (pbyResult);
	}

	//---------------------------------------------------------------------------------------------
	/** Decrypts one byte.
	    @param			bySrcVal		The byte to be decrypted.
	    @param			iKey			The key required to decrypt the bySrcVal.
	    
		@return			byte			The decrypted byte value is returned.
	 */
	//---------------------------------------------------------------------------------------------
	static byte QhencdecDecryptByte(byte bySrcVal, int iKey)
	{
		byte	byResult;

		byResult = (byte) (bySrcVal ^ (iKey % 32));
		byResult -= (iKey * iKey);

		return byResult;
	}

	//---------------------------------------------------------------------------------------------
	/** Encrypts the buffer.
	    @param			pbyBuff			The source buffer to be encrypted.
	    @param			iBuffLen		The key used to encrypt each byte of the buffer.
	    
		@return			byte[]			the encrypted buffer, or null if the source buffer is null.
	 */
	//---------------------------------------------------------------------------------------------
	static byte[] EncryptBuffer(byte[] pbyBuff, int iBuffLen)
	{
		if (null == pbyBuff)
			return null;

		byte[] pbyResult = new byte[pbyBuff.length];

		for (int i = 0; i < pbyBuff.length; ++i)
			pbyResult[i] = QhencdecEncryptByte(pbyBuff[i], iBuffLen);

		return (pbyResult);
	}

	//---------------------------------------------------------------------------------------------
	/**
	 *  Encrypts one byte.
	    @param			bySrcVal		Source value to be encrypted.
	    @param			iKey			The key required to encrypt the bySrcVal.
	    @return			byte			byte value encrypted using the iKey.
	 */
	//---------------------------------------------------------------------------------------------
	static byte QhencdecEncryptByte(byte bySrcVal, int iKey)
	{
		byte	byResult;

		byResult = (byte) (iKey * iKey + bySrcVal);
		byResult ^= (iKey % 32);

		return byResult;
	}

	static final int QHENCDEC_DEFAULT_BYTE_KEY		= 0xA7;

}
