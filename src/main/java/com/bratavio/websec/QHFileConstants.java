package com.bratavio.websec;

class QHFileConstants
{
	static boolean VerifyWSHeader(byte[] bufHeader,long lChecksum)
	{
		boolean bReturn = false;

		if ( bufHeader == null )
			return bReturn;

		try
		{
			int iOffset = 0;

			// The signature is decoded with the platform default charset and trimmed, so a padded
			// signature still compares equal. A buffer shorter than WS_FILE_HEADER (4 + 80 + 4 =
			// 88 bytes) throws here or below, and the catch turns that into false.
			String strSignature = new String(bufHeader,iOffset,WS_SIGNATURE_LEN).trim();

			iOffset += WS_SIGNATURE_LEN;

			// 80 is the string length for copyright.
			String strCopyRight = new String(bufHeader,iOffset,80,"ISO-8859-1").trim();

			iOffset += WS_COPYRIGHT_LEN;

			byte[] buf = new byte[4];

			for ( int i= 0; i< 4; i++ )
			{
				buf[i]=bufHeader[iOffset+i];
			}

			// The bytes are read little-endian, so {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
			// The result always lies between 0 and 0xFFFFFFFF, so a negative lChecksum never
			// matches.
			long lReadChecksum = Converter.BytearrayToLong(buf);


			if ( true ==  strSignature.equalsIgnoreCase(WS_CNF_FILE_SIG) )
			{
				// the copyright is compared but a mismatch is not treated as failure
				strCopyRight.equalsIgnoreCase(WS_COPYRIGHT);

				if ( lChecksum == lReadChecksum )
					bReturn = true;
			}

		}
		catch ( Exception e )
		{
			bReturn = false;
		}

		return ( bReturn );
	}
	static final int WS_SIGNATURE_LEN = 4;
	static final String WS_CNF_FILE_SIG = "WSCF";
	static final int WS_COPYRIGHT_LEN = 80;
	static final int WS_FILE_HEADER = WS_SIGNATURE_LEN + WS_COPYRIGHT_LEN + 4;		//CheckSum is of 4 byte only hence +4
	static final String WS_COPYRIGHT = "Copyright \u00a9 2010 Sample Software (P) Ltd";

	static final int MAX_URL_LEN					= 256;
	static final int MAX_CATEGORY_NAME_LEN			= 200;
	static final int MAX_CATEGORY_DESCRIPTION_LEN	= 400;

	static final int _MAX_PATH						= 260;
	static final int WC_MAX_SERVER_PATH				= _MAX_PATH;
	static final int WC_MAX_SERVER_PATH_SIZE		= 1024;
	static final int WC_LICENSE_KEY					= 100;

	static final int MAX_VIRNAME_LEN				= 50;
	static final int MAX_VIRSIG_LEN					= 200;

	static final int WS_PARENTAL_CONTROL			= 10;
	static final int WS_PARENTAL_CONTROL_PER_USER	= 254;

	static final int MAX_SID_LEN					= 68;

	static final int WEBCAT_MAPPING_INFO			= 604;
	static final int BP_LOCAL_DB_HEADER				= 8;
	static final int BP_LOCAL_DB_RECORD				= 252;

	//For AP
	static final int AP_MAX_URL_PATH				= 256;
	static final int AP_LOCAL_DB_HEADER				= 20;
	static final int AP_LOCAL_DB_RECORD				= 528;
}
