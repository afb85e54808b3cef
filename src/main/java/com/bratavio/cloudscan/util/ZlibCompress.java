/*
 * Turns a string into zlib-compressed bytes with a default Deflater and back again with an
 * Inflater. Both directions use the platform default charset. Each method returns null and logs in
 * debug mode when given null, and drains its codec through one scratch buffer into a
 * ByteArrayOutputStream.
 */
package com.bratavio.cloudscan.util;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibCompress 
{

	public static byte[] compress( String data ) throws IOException
	{
		try
		{
			if ( data != null )
			{
				byte[] input = data.getBytes( );
	
				Deflater df = new Deflater();
				df.setInput( input );
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream( input.length );
				// The buffer has at least one byte, because a zero-length buffer would make
				// deflate return 0 forever for an empty string.
				byte[] buff = new byte[Math.max( input.length, 1 )];
				int count;
				df.finish();
				
				while ( !df.finished() )
				{
					count = df.deflate( buff );
					baos.write( buff, 0, count );
				}
				df.end();
				baos.close();
				
				return baos.toByteArray();
			}
			else
			{
				if ( DebugFlags.debugEnabled )
					Logger.writeLog( "ZlibCompress::compress: Invalid params" );
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String decompress( byte[] compressed ) throws DataFormatException, IOException
	{
		try
		{
			if ( compressed != null )
			{
				Inflater idf = new Inflater();
				idf.setInput( compressed );
				ByteArrayOutputStream baos = new ByteArrayOutputStream( compressed.length );
				byte[] buff = new byte[compressed.length];
				int count;
				try
				{
					while ( !idf.finished() )
					{
						count = idf.inflate( buff );
						// This stops an endless loop on truncated data or a needed dictionary. An
						// empty array also ends here because its buffer has length zero, and the
						// exception reaches the caller.
						if ( count == 0 && !idf.finished() && ( idf.needsInput() || idf.needsDictionary() ) )
							throw new DataFormatException( "Incomplete compressed data" );
						baos.write( buff, 0, count );
					}
				}
				finally
				{
					// The Inflater's native memory is freed even when DataFormatException
					// propagates.
					idf.end();
				}
				baos.close();
				
				return baos.toString( );
			}
			else
			{
				if ( DebugFlags.debugEnabled )
					Logger.writeLog( "ZlibCompress::decompress: Invalid params" );
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
}
