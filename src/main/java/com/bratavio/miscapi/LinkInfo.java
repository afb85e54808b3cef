package com.bratavio.miscapi;

import com.bratavio.fileio.FileIO;

/**
 * Reads nibble-swapped link records from infoeml.dat and infomisc.dat, and 0x90-masked records
 * from links.dat, all under baseDirectory.
 */
public class LinkInfo
{
	public static final int INFOEML = 1;
	
	public static final int INFOMISC = 2;

	private String baseDirectory = null;
	
	public LinkInfo( String baseDirectory )
	{
		// Default the base directory to "/" when baseDirectory is null or an empty string or a string composed of
		// whitespace characters only.
		if ( null == baseDirectory || true == baseDirectory.trim().equals( "" ) )
		{
			// A null or blank base resolves every data file under the root directory.
			this.baseDirectory = "/";
		}
		else
		{
			// Append "/" if its not already at the end of baseDirectory.
			if ( '/' != baseDirectory.charAt( ( baseDirectory.length() - 1 ) ) )
			{
				this.baseDirectory = baseDirectory.concat( "/" );
			}
			else
			{
				this.baseDirectory =  baseDirectory;
			}
		}
	}
	
	// Computes the checksum of a file by xor-ing its first 2310 bytes as 2-byte blocks.
	private int computeChecksum( String fileName )
	{
		int retStatus = 0;
		
		// If the fileName is null, then do no-op and return.
		if ( null == fileName )
		{
			retStatus = 0;
		}
		else
		{
			FileIO lfileH = null;
			
			try
			{
				// If the file doesn't exist, return error.
				if ( false == lfileH.FileExists( fileName ) )
				{
					retStatus = 0;
				}
				else
				{
					lfileH = new FileIO( fileName, 1 );
					// A file passes only when its size minus 2 is at most 2310 and all 1155 blocks
					// read fully. Together with the stored checksum at offset 2310, that means a
					// 2312-byte file.
					long numBytes = lfileH.GetFileSize();
					if ( numBytes > 0 )
					{
						long readBlockSize = 2;
						// Number of bytes before the stored 2-byte checksum.
						long numBytesToRead = ( numBytes - 2 );
						if ( numBytesToRead > 2310 )
						{
							retStatus = 0;
						}
						else
						{
							int checksum = 0;
							
							// 2310 / 2 gives 1155 blocks, always read from the start of the file
							// whatever its actual size.
							for ( int count = 0; count < ( int ) ( 2310L / readBlockSize ); count++ )
							{
								byte[] dataBlock = lfileH.ReadBytes( ( int ) readBlockSize );
								
								// If the number of bytes read is less than the size of short which is 2 bytes.
								if ( null == dataBlock || ( 2 != dataBlock.length ) )
								{
									return 0;
								}
								else
								{
									// Blocks are little-endian, e.g. bytes 0x34 0x12 fold in as
									// 0x1234.
									int tmp = bytesToInt( dataBlock );
									checksum = ( checksum ^ tmp );
								}
							}
							retStatus = checksum;
						}
					}
					else
					{
						retStatus = 0;
					}
				}
			}
			catch ( Exception ex )
			{
				retStatus = 0;
			}
			finally
			{
				if ( lfileH != null )
				{
					lfileH.CloseFile();
				}
			}
		
		}
		
		return retStatus;
	}
	
	// Performs an xor operation byte-by-byte on the byteArray.
	private byte[] applyXorMask( byte[] byteArray )
	{
		byte[] retArray;

		if ( null == byteArray )
		{
			retArray = null;
		}
		else
		{
			for ( int iter = 0; iter < byteArray.length; iter++ )
			{
				// Masks in place and returns the same array, so the caller's bytes change.
				// Applying the mask twice restores the input.
				byteArray[ iter ] = ( byte ) ( ( ( byte ) 0x90 ) ^ ( ( byte ) byteArray[ iter ] ) );
			}
			retArray = byteArray;
		}

		return retArray;
	}
	
	// The recIndex starts from 1 through n.
	private String[] readLinkRecord( int recIndex )
	{
		// The structure of a link record.
		// 2 bytes ( not used )
		// 256 bytes of data field 1
		// 256 bytes of data field 2
		// 256 bytes of data field 3

		String[] retStatus = null;
		// Records are 770 bytes, so records 1 to 3 fill exactly the 2310 checksummed bytes before
		// the stored checksum.
		String fileName = baseDirectory + "links.dat";
		FileIO fileH = null;
		
		// Verify the checksum stored at offset 2310 of the file before reading the record.
		int checksumRel = readStoredChecksum( fileName );
		
		// A stored checksum of 0 is treated as absent, so a file whose computed checksum is 0 is
		// always rejected.
		if ( checksumRel == 0 || checksumRel != computeChecksum( fileName ) )
		{
			retStatus = null;
		}
		else
		{
			try
			{
				// If the file doesn't exist, return error.
				if ( false == FileIO.FileExists( fileName ) )
				{
					retStatus = null;
				}
				else
				{
					fileH = new FileIO( fileName, 1 );
					long recSize = 2 + ( 256 * 3 );
					// recIndex 2 skips 770 bytes. Index 0 or lower gives a negative skip.
					long skipBytes = ( recIndex - 1 ) * recSize; 
					
					// Skip the number of bytes to be read.
					long offSetAfter = fileH.SkipBytes( skipBytes );
					if ( -1 == offSetAfter )
					{
						retStatus = null;
					}
					else
					{
						// 2 bytes to be read.
						byte[] dataBlock = fileH.ReadBytes( 2 );
						
						// If the number of bytes read is not equal to the expected size.
						if ( null == dataBlock || ( 2 != dataBlock.length ) )
						{
							retStatus = null;
						}
						else 
						{
							// Decoded but not used here.
							dataBlock = applyXorMask( dataBlock );
							if ( dataBlock == null )
							{
								retStatus = null;
							}
							else 
							{
								// Read the first data field.
								dataBlock = fileH.ReadBytes( 256 );
								if ( null == dataBlock || ( 256 != dataBlock.length ) )
								{
									retStatus = null;
								}
								else 
								{
									String linkDescription = bytesToAsciiString( dataBlock );
									if ( null == linkDescription )
									{
										retStatus = null;
									}
									else
									{
										// Read the next data field.
										dataBlock = fileH.ReadBytes( 256 );
										if ( null == dataBlock || ( 256 != dataBlock.length ) )
										{
											retStatus = null;
										}
										else 
										{
											String linkAddress = bytesToAsciiString( dataBlock );
											
											if ( null == linkAddress )
											{
												retStatus = null;
											}
											else 
											{												
												// Read the next data field.
												dataBlock = fileH.ReadBytes( 256 );
												if ( null == dataBlock || ( 256 != dataBlock.length ) )
												{
													retStatus = null;
												}
												else
												{
													String linkToShow = bytesToAsciiString( dataBlock );
													if ( null == linkToShow )
													{
														retStatus = null;
													}
													else 
													{
														retStatus = new String[ 3 ];
														// Each field is cut at its first NUL, then trimmed.
														int termIndex = linkDescription.indexOf( 0 );
														// If termIndex is -1, use linkDescription as is.
														if ( -1 != termIndex )
														{
															linkDescription = linkDescription.substring( 0, termIndex );
														}
														retStatus[ 0 ] = linkDescription.trim();
														
														termIndex = linkAddress.indexOf( 0 );
														// If termIndex is -1, use linkAddress as is.
														if ( -1 != termIndex )
														{
															linkAddress = linkAddress.substring( 0, termIndex );
														}
														retStatus[ 1 ] = linkAddress.trim();
														
														termIndex = linkToShow.indexOf( 0 );
														// If termIndex is -1, use linkToShow as is.
														if ( -1 != termIndex )
														{
															linkToShow = linkToShow.substring( 0, termIndex );
														}
														retStatus[ 2 ] = linkToShow.trim();
														
														// Check if the entire record is read as zeroes.
														if ( true == retStatus[ 0 ].equals( "" ) && 
															 true == retStatus[ 1 ].equals( "" ) && 
															 true == retStatus[ 2 ].equals( "" ) )
														{
														}
													}
												}
					 					 	}
					 					}
									}
								}
							}
						}
					}
				}
			}
			catch ( Exception ex )
			{
				retStatus = null;
			}
			finally
			{
				if ( fileH != null )
				{
					fileH.CloseFile();
				}
			}
		}

		return retStatus;
	}
	
	private int readStoredChecksum( String fileName )
	{
		int retStatus = 0;
		
		// If the fileName is null, then do no-op and return.
		if ( null == fileName )
		{
			retStatus = 0;
		}
		else
		{
			FileIO lfileH = null;
			
			try
			{
				// If the file doesn't exist, return error.
				if ( false == lfileH.FileExists( fileName ) )
				{
					retStatus = 0;
				}
				else
				{
					lfileH = new FileIO( fileName, 1 );
					long numBytes = lfileH.GetFileSize();
					if ( numBytes > 0 )
					{
						// Store the number of bytes to be read in long.
						long numBytesToRead = ( numBytes - 2 );
						// Same size limit as computeChecksum, so both functions accept the same
						// files.
						if ( numBytesToRead > 2310 )
						{
							retStatus = 0;
						}
						else 
						{
							// Skip 2310 bytes.
							if ( -1 == lfileH.SkipBytes( 2310 ) )
							{
								retStatus = 0;
							}
							else 
							{
								byte[] dataBlock = lfileH.ReadBytes( 2 );
								if ( null == dataBlock || 2 != dataBlock.length )
								{
									retStatus = 0;
								}
								else
								{
									// Two bytes yield at most 0xFFFF, so the -1 check below only
									// matches when bytesToInt receives null.
									retStatus = bytesToInt( dataBlock );
									if ( -1 == retStatus )
									{
										retStatus = 0;
									}
								}
							}
	 					 } 
					}
					else
					{
						retStatus = 0;
					}
				}
			}
			catch ( Exception ex )
			{
				retStatus = 0;
			}
			finally
			{
				if ( lfileH != null )
				{
					lfileH.CloseFile();
				}
			}
		}
		
		return retStatus;
	}
	
	private String bytesToAsciiString( byte[] byteArray )
	{
		String retStatus = null;
		
		if ( null == byteArray )
		{
			retStatus = null;
		}
		else
		{
			for ( int iter = 0; iter < byteArray.length; iter++ )
			{
				// Unmasks the caller's array in place before decoding.
				byteArray[ iter ] = ( byte ) ( ( ( byte ) 0x90 ) ^ ( ( byte ) byteArray[ iter ] ) );
			}
			
			try
			{
				// "ASCII" is the Java charset alias for US-ASCII. Bytes above 0x7F decode to
				// replacement characters rather than failing.
				retStatus = new String( byteArray, "ASCII" );
			}
			catch ( Exception ex )
			{
				retStatus = null;
			}
		}
		
		return retStatus;
	}
	
	/**
	 * Swaps the high and low nibble of each byte in place, e.g. 0x9C becomes 0xC9. The 0xF0 mask
	 * keeps sign extension out of the high nibble.
	 */
	private byte[] swapNibbles( byte[] byteArray )
	{
		byte[] retArray = null;
		
		if ( null == byteArray )
		{
			retArray = null;
		}
		else 
		{
			for ( int iter = 0; iter < byteArray.length; iter++ )
			{
				int nibValue = ( byteArray[ iter ] & 0xF0 ) >> 4;
				byteArray[ iter ] = ( byte ) ( byteArray[ iter ] << 4 );
				byteArray[ iter ] = ( byte ) ( byteArray[ iter ] | nibValue );
			}
			retArray = byteArray;
		}
		
		return retArray;
	}
	
	/**
	 * Little-endian. The last byte ends up most significant, and a null array yields -1.
	 */
	private int bytesToInt( byte[] byteArr )
	{
		int retValue = -1;
		
		if ( byteArr != null )
		{
			retValue = 0;
			
			// Stops at index 0 before the final shift so the first byte lands in the low 8 bits.
			for ( int iter = byteArr.length - 1; iter >= 0; iter-- )
			{
				retValue = retValue | ( byteArr[ iter ] & 0xFF );
				//  Break the loop if the current index is zero.
				if ( 0 == iter )
				{
					break;
				}
				retValue = retValue << 8;
			}
		}
		
		return retValue;
	}
	
	/**
	 * Reads record 1 of links.dat, whose fields are description, address and a show flag.
	 */
	public String[] GetMessengerUrl()
	{
		return readLinkRecord( 1 );
	}
	
	/**
	 * Looks up the record in infomisc.dat.
	 */
	public String GetMiscUrl( int recordId, String labelId )
	{
		return getUrl( recordId, labelId, INFOMISC );
	}

	public String[] GetUpdateUrl()
	{
		return readLinkRecord( 2 );
	}
	
	// Retrieve the URL for the requested record Id. The recordId starts from 1 through Max.
	public String GetUrl( int recordId, String labelId )
	{
		// Looks up the record in infoeml.dat.
		return getUrl( recordId, labelId, INFOEML );
	}
	
	// Retrieve the URL for the requested record Id and labelId.
	// The fileType can be INFOEML or INFOMISC.
	public String getUrl( int recordId, String labelId, int fileType )
	{
		// The structure of a link record.
		// 4 bytes of attribute Id.
		// 260 bytes of Label/Description of the hyper link.
		// 260 bytes of URL.

		if ( recordId <= 0 )
		{
			// Record ids start at 1, so 0 and negative ids never match.
			return null;
		}

		// If labelId is null, then do no-op and return.
		if ( null == labelId )
		{
			return null;
		}

		String retStatus = null;
		String fileName = null;
		
		if ( fileType == LinkInfo.INFOEML )
		{
			fileName = baseDirectory + "infoeml.dat";
		}
		else if ( fileType == LinkInfo.INFOMISC )
		{
			fileName = baseDirectory + "infomisc.dat";
		}
		else
		{
			return null;
		}
		
		FileIO fileH = null;
		
		try
		{
			// If the file doesn't exist, return error.
			if ( false == FileIO.FileExists( fileName ) )
			{
				retStatus = null;
			}
			else
			{
				fileH = new FileIO( fileName, 1 );
				
				// 4 bytes of record id are read first.
				while ( true )
				{
					// Each pass reads one 524-byte record of 4 + 260 + 260 bytes. The search ends
					// at the first short or failed read, which also covers reaching the end of the
					// file.
					byte[] dataBlock = fileH.ReadBytes( 4 );
					// If the number of bytes read is not equal to the expected size.
					if ( null == dataBlock )
					{
						retStatus = null;
						break;
					}
					else if ( 4 != dataBlock.length )
					{
						retStatus = null;
						break;
					}
					else 
					{
						byte[] recId = swapNibbles( dataBlock );
						if ( recId == null )
						{
							retStatus = null;
							break;
						}
						int storedRecordId = bytesToInt( recId );
						// Four 0xFF bytes decode to -1 and are treated as a read failure, which
						// ends the search.
						if ( -1 == storedRecordId )
						{
							retStatus = null;
							break;
						}
						
						// 256 + 4 bytes for the label/description.
						dataBlock = fileH.ReadBytes( 260 );
						if ( null == dataBlock )
						{
							retStatus = null;
							break;
						}
						// If the number of bytes read is not equal to the expected size.
						else if ( 260 != dataBlock.length )
						{
							retStatus = null;
							break;
						}
						else
						{
							byte[] labelBytes = swapNibbles( dataBlock );
							if ( labelBytes == null )
							{
								retStatus = null;
								break;
							}
							// Label and URL are decoded with the platform default charset, unlike
							// the ASCII fields of links.dat.
							String label = new String( labelBytes );
							int termIndex = label.indexOf( 0 );
							// If termIndex is -1, use label as is.
							if ( -1 != termIndex )
							{
								label = label.substring( 0, termIndex );
							}
							
							dataBlock = fileH.ReadBytes( 260 );
							// If the number of bytes read is not equal to the expected size.
							if ( null == dataBlock )
							{
								retStatus = null;
								break;
							}
							else if ( 260 != dataBlock.length )
							{
								retStatus = null;
								break;
							}
							else
							{
								byte[] urlBytes = swapNibbles( dataBlock );
								if ( urlBytes == null )
								{
									retStatus = null;
									break;
								}
								retStatus = new String( urlBytes );
								termIndex = retStatus.indexOf( 0 );
								// If termIndex is -1, use the url as is.
								if ( -1 != termIndex )
								{
									retStatus = retStatus.substring( 0, termIndex );
								}
								
								// If the requested record Id matches but the label doesn't, stop the search
								// and return null.
								if ( recordId == storedRecordId )
								{
									// The id and label must match in the same record. When either
									// one matches alone, the search stops with null instead of
									// continuing.
									if ( false == labelId.equals( label ) )
									{
										retStatus = null;
										break;
									}
								}
								// If the requested label id matches but the record id doesn't, stop the search
								// and return null.
								else if ( true == labelId.equals( label ) )
								{
									if ( recordId != storedRecordId )
									{
										retStatus = null;
										break;
									}
								}
								
								// On a full match, retStatus still holds this record's URL.
								if ( true == labelId.equals( label ) && recordId == storedRecordId )
								{
									break;
								}
								else
								{
									// No data means end of file. So, break and return null.
									if ( dataBlock.length == 0 )
									{
										retStatus = null;
										break;
									}
								}
							}
						}
					}
				} 
			}
		}
		catch ( Exception ex )
		{
			retStatus = null;
		}
		finally
		{
			if ( fileH != null )
			{
				fileH.CloseFile();
			}
		}

		return retStatus;
	}

}
