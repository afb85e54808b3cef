package com.bratavio.websec;

//---------------------------------------------------------------------------------------------
/** class for calculating CRC for a buffer.
 ***
 ***	GENERAL DESCRIPTION
 ***		This is a class that calculates CRC-32 of the blocks of buffer.
 ***<br>
 ***	INITIALIZATION AND SEQUENCING REQUIREMENTS<br>
 ***	The crc table is generated in the constructor.
 ***<br></br>
 ***	Workflow:<br></br>
 ***	  -Take the initial value as result-buff value<br></br>
 ***	  -Repeat the following according to the size of the buffer:<br></br>
 ***	        -Calculate the index to the crc table from the low 8 bits of result-buff and the current byte<br></br>
 ***	        -XOR the bits shifted from result-buff by 8 and the table element value<br></br>
 ***
 */
//---------------------------------------------------------------------------------------------
class QHCrc32
{
	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	//---------------------------------------------------------------------------------------------
	QHCrc32()
	{
		GenerateCrc32Table();
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Generates crc32 table.
	 */
	//---------------------------------------------------------------------------------------------
	private void GenerateCrc32Table()
	{
		long lCrc;
		int i, j;

		for (i = 0; i < 256; i++)
		{
			lCrc = i;
			for (j = 8; j > 0; j--)
			{
				if (0 != (lCrc & 1))
					lCrc = (lCrc >> 1) ^ 0xEDB88320L;
				else
					lCrc >>= 1;
			}
			m_lCrcTable[i] = lCrc & 0xFFFFFFFFL;
		}
	}

	//---------------------------------------------------------------------------------------------
	/** Returns the CRC 32 bit of the given buffer.
	    @param			pbyBuff			The input buffer whose crc32 has be computed.
	    @param			iNumBytes		The size of buffer to be computed.
	    @param			uInitBuff		The initial crc value.
		@return			long			the crc32 of the given buffer.
	 */
	//---------------------------------------------------------------------------------------------
	long GetBuffCrc32Ex(byte[] pbyBuff, int iNumBytes, long uInitBuff)
	{
		long uResult = 0;
	
		if (null == pbyBuff)
			return 0;

		for (int i = 0; i < iNumBytes; i++)
			uInitBuff = (uInitBuff >> 8) ^ m_lCrcTable[(int)((pbyBuff[i] ^ uInitBuff) & 0xFFL)];

		uResult = uInitBuff & 0xFFFFFFFFL;

		return uResult;
	}

	//---------------------------------------------------------------------------------------------
	/** Returns the CRC32 of a give string.
	 	@param			pszString			String whose crc32 is to be calculated.
	 	@return			long				The crc value is returned.
	 */
	//---------------------------------------------------------------------------------------------
	long GetStringCrc32(String pszString)
	{
		long	uCrc32 = 0xFFFFFFFFL;

		if (null == pszString)
			return 0;

		long iLength = pszString.length();
		for (int i = 0; i < (int) iLength; i++)
			uCrc32 = (uCrc32 >> 8) ^ m_lCrcTable[(int)((uCrc32 ^ pszString.charAt(i)) & 0x000000FFL)];

		uCrc32 = ~uCrc32 & 0xFFFFFFFFL;
		return uCrc32;
	}

	/** member variable to hold crc table.
	 **/
	private long[] m_lCrcTable = new long[256];
}
