package com.bratavio.websec;

/************************************************************************************************
   FUNCTION:
      1:   static int BytearrayToInt(byte[] b)
      2:   static long BytearrayToLong(byte[] b)
      3:   static short BytearrayToShort(byte[] b)

      4:   static byte[] ShortToByteArray(short value)
      5:   static byte[] IntToByteArray(int value)
      6:   static byte[] LongToByteArray(long value)

 *************************************************************************************************/

//---------------------------------------------------------------------------------------------
/**	This class converts byte array to int or long or short and vice-versa.
 */
//---------------------------------------------------------------------------------------------
class Converter
{
   /**		This function converts byte array to int.
    * 		@param		b			The byte array which has to be converted to int.
    * 		@return		int			corresponding int value of byte array is returned.
    */
   static int BytearrayToInt(byte[] b)
   {
	   if ( b == null )
		   return -1;

	   int iValue = 0;
	   for(int i = b.length -1; i >=0; i--)
	   {
		   iValue |= b[i] & 0xFF;
		   if(0 == i)
			   break;

		   iValue <<= 8;
	   }
	   return iValue;
   }

   //---------------------------------------------------------------------------------------------
   /**	This function converts byte array to long.
    * 		@param		b			The byte array which has to be converted to long.
    * 		@return		long		corresponding long value of byte array is returned.
    */
   //---------------------------------------------------------------------------------------------
   static long BytearrayToLong(byte[] b)
   {
	   if ( b == null )
		   return -1;

	   long iValue = 0;
	   for(int i = b.length -1; i >=0; i--)
	   {
		   iValue |= b[i] & 0xFF;
		   if(0 == i)
			   break;

		   iValue <<= 8;
	   }
	   return iValue;
   }

   //---------------------------------------------------------------------------------------------
   /**	This function converts byte array to short.
    * 		@param		b			The byte array which has to be converted to short.
    * 		@return		short		The corresponding short value of byte array is returned.
    */
   //---------------------------------------------------------------------------------------------
   static short BytearrayToShort(byte[] b)
   {
	   if ( b == null )
		   return -1;

	   short iValue = 0;
	   for(int i = b.length -1; i >=0; i--)
	   {
		   iValue |= b[i] & 0xFF;
		   if(0 == i)
			   break;

		   iValue <<= 8;
	   }
	   return iValue;
   }

   //---------------------------------------------------------------------------------------------
   /**	This function converts short value to byte array.
    * 		@param	value			The short which has to be converted to byte array.
    * 		@return	byte[]			The corresponding byte array is returned.
    */
   //---------------------------------------------------------------------------------------------
   static byte[] ShortToByteArray(short value)
   {
 		byte[] ret = new byte[SHORT_SIZE];
 		ret[0] = (byte)(value & 0xFF);
 		ret[1] = (byte)((value & 0xFF00) >> 8);
 		return ret;
   }

    //---------------------------------------------------------------------------------------------
    /**	This function converts int value to byte array.
     * 		@param	value			The int which has to be converted to byte array.
     * 		@return	byte[]			The corresponding byte array is returned.
     */
    //---------------------------------------------------------------------------------------------
	static byte[] IntToByteArray(int value)
	{
 		byte[] ret = new byte[INT_SIZE];
 		ret[0] = (byte)(value & 0xFF);
 		ret[1] = (byte)((value & 0xFF00) >> 8);
 		ret[2] = (byte)((value & 0xFF0000) >> 16);
 		ret[3] = (byte)((value & 0xFF000000) >> 24);
 		return ret;
	}


    //---------------------------------------------------------------------------------------------
    /**	This function converts long value to byte array.
     * 		@param	value			The long which has to be converted to byte array.
     * 		@return	byte[]			The corresponding byte array is returned.
     */
	//---------------------------------------------------------------------------------------------
	static byte[] LongToByteArray(long value)
	{
 		byte[] ret = new byte[8];
 		ret[0] = (byte)(value & 0xFF);
 		ret[1] = (byte)((value & 0xFF00) >> 8);
 		ret[2] = (byte)((value & 0xFF0000) >> 16);
 		ret[3] = (byte)((value & 0xFF000000) >> 24);
 		ret[4] = (byte)((value & 0xFF00000000L) >> 32);
 		ret[5] = (byte)((value & 0xFF0000000000L) >> 40);
 		ret[6] = (byte)((value & 0xFF000000000000L) >> 48);
 		ret[7] = (byte)((value & 0xFF00000000000000L) >> 56);
 		return ret;
	}

	static final int BYTE_SIZE	= 1;
	static final int SHORT_SIZE	= (BYTE_SIZE * 2);
	static final int INT_SIZE	= (SHORT_SIZE * 2);
}
