package com.bratavio.fileio;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Thin wrapper over RandomAccessFile. Errors become false, null, 0 or -1, except readLong, which
 * throws unchecked.
 */
public class RandomAccessFileIO
{
	// public constants for input/output mode
	public static final String READ_ONLY_MODE								= "r";
	public static final String READ_WRITE_MODE								= "rw";
	/**
	 * rws syncs content and metadata on each update. rwd syncs content only.
	 */
	public static final String READ_WRITE_CONTENT_AND_METADATA_SYNC_MODE	= "rws";	/* 'rws' Open for reading and writing, as with "rw"... */
	public static final String READ_WRITE_CONTENT_SYNC_MODE					= "rwd";	/* 'rwd' ...and also require that every update to the file's content be written synchronously to the underlying storage device. */

	// Private Data Members
	private RandomAccessFile	file										= null;
	private String				mode=null;

	/**
	 * Opens given file with specified mode.
	 * 
	 * @param filePath
	 *            String - Name of the file with path to be opened.
	 * @param fileOpenMode
	 *            String - Mode to open the file.
	 * @throws FileNotFoundException
	 *             When the fileOpenMode is one of the "r", "rw", "rws" or "rwd"
	 *             but file does not exists or this scenario : The file does
	 *             exist but is a directory rather than a regular file An
	 *             unspecified error has occurred While opening file in mode
	 * @throws SecurityException
	 *             If a security manager exists and its checkRead method denies
	 *             read access to the file or the mode is "rw" and the security
	 *             manager's checkWrite method denies write access to the file.
	 */
	public RandomAccessFileIO(String filePath, String fileOpenMode) throws FileNotFoundException
	{
		// RandomAccessFile throws IllegalArgumentException for any mode string other than the four
		// constants. "r" on a missing file throws FileNotFoundException. After this line, file is
		// never null.
		file = new RandomAccessFile(filePath, fileOpenMode);
		mode = fileOpenMode;
	}

	/**
	 * Close the file if in open state else do nothing.
	 * 
	 * @return <b>true</b> When there is no problem while closing the open file. <br>
	 *         <b>false</b> When file is in closed state already or file closing
	 *         Error is encountered Note: if the file is in closed state or have
	 *         some error while closing, closing again will do no action. and
	 *         return <b>false</b>
	 */
	public boolean close()
	{
		// The field is not cleared after closing.
		boolean result = false;
		if (this.file != null)
		{
			try
			{
				this.file.close();
				result = true;
			}
			catch (IOException ioe)
			{
			}
		}
		return result;
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to
	 * this file.
	 * 
	 * @param b
	 *            is data.
	 * @param off
	 *            is an start position offset in byte array.
	 * @param len
	 *            a number of bytes to be write.
	 * @return <b>true</b> on <b>success</b> else <b>false</b>. <br>
	 *         <b>false</b> occured when,<br>
	 *         File is not opened already or file is in <b>READ_ONLY_MODE</b>.<br>
	 *         Some IO Error in writing byte array.
	 */
	public boolean write(byte[] b, int off, int len)
	{
		boolean returnVal = false;
		if (this.file == null &&
			!( mode == READ_WRITE_CONTENT_AND_METADATA_SYNC_MODE && mode == READ_WRITE_CONTENT_SYNC_MODE && mode == READ_WRITE_MODE ))
		{
			return returnVal;
		}

		try
		{
			// In "r" mode the write itself throws IOException, reported as false.
			file.write(b, off, len);
			returnVal = true;

		}
		catch (IOException ioe)
		{
		}
		catch (Exception e)
		{
		}

		return returnVal;
	}

	/**
	 * Writes a long (8 bytes) to the file.
	 * 
	 * @return <b>true</b> on <b>success</b> else <b>false</b>. <br>
	 *         <b>false</b> occured when,<br>
	 *         File is not opened already or file is in <b>READ_ONLY_MODE</b>.<br>
	 *         Some IO Error in writting long value to data stream.
	 */
	public boolean writeLong(long value)
	{
		boolean returnVal = false;
		if (this.file == null && !( mode == READ_WRITE_CONTENT_AND_METADATA_SYNC_MODE && mode == READ_WRITE_CONTENT_SYNC_MODE && mode == READ_WRITE_MODE ))
		{
			return returnVal;
		}
		try
		{
			file.writeLong(value);
			returnVal = true;
		}
		catch (IOException ioe)
		{
		}
		catch (Exception e)
		{
		}

		return returnVal;
	}

	/**
	 * Writes the string to the file as a sequence of bytes.
	 * 
	 * @return <b>true</b> on <b>success</b> else <b>false</b>. <br>
	 *         <b>false</b> occured when,<br>
	 *         File is not opened already or file is in <b>READ_ONLY_MODE</b>.<br>
	 *         Some IO Error in writting string value to data stream.
	 */
	public boolean writeUTF(String str)
	{
		boolean returnVal = false;
		if (this.file == null && !( mode == READ_WRITE_CONTENT_AND_METADATA_SYNC_MODE && mode == READ_WRITE_CONTENT_SYNC_MODE && mode == READ_WRITE_MODE ))
		{
			return returnVal;
		}
		try
		{
			// Writes a 2 byte length followed by modified UTF-8. More than 65535 encoded bytes, or
			// a null str, makes it throw and returns false.
			file.writeUTF(str);
			returnVal = true;
		}
		catch (IOException ioe)
		{
		}
		catch (Exception e)
		{
		}

		return returnVal;
	}

	/**
	 * 
	 * @param pos
	 *            is a position of poiting byte of stream.
	 * @return <b>pos on success</b>. <br>
	 *         <b>-1 </b> occured when,<br>
	 *         File is not opened.<br>
	 *         Any error occured in file seeking file;
	 */
	public long seek(long pos)
	{
		if (this.file == null)
		{
			return -1;
		}

		try
		{
			// A negative pos throws and gives -1. A position past the end is allowed, and the file
			// grows only when written there.
			file.seek(pos);
		}
		catch (IOException ioe)
		{
			pos = -1;
		}
		catch (Exception e)
		{
			pos = -1;
		}
		return pos;
	}

	/**
	 * reads string from stream
	 * 
	 * @return null on error else string.
	 */

	public String readUTF()
	{
		if (file != null)
		{
			try
			{
				// null means end of file or error alike.
				return file.readUTF();
			}
			catch (IOException ioe)
			{
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Read one 64 bit long from stream.
	 * 
	 * @return 64 bit long. In case of file opening error or 64 bit not
	 *         readable this method throws an Exception, without declaring it.
	 */
	public long readLong()
	{
		try
		{
			if (file != null)
			{
				try
				{
					// Fewer than 8 remaining bytes raise EOFException. sneakyThrow passes it on
					// undeclared, so callers must catch it to detect end of file.
					return file.readLong();
				}
				catch (EOFException eof)
				{
					throw eof;
				}
				catch (IOException ioe)
				{
					throw ioe;
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			throw new Exception();
		}
		catch (Exception undeclared)
		{
			throw RandomAccessFileIO.<RuntimeException>sneakyThrow(undeclared);
		}
	}

	/**
	 * Read one line at a time from file.
	 * 
	 * @return null when file is not opened. else or one line of data.
	 */
	public String readLine()
	{
		String result = null;
		if (file != null)
		{
			try
			{
				// Each byte becomes one char, so multi-byte text is not decoded. Returns null at
				// end of file.
				result = file.readLine();
			} catch (IOException ioe)
			{
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * 0 is returned both for an empty file and on error.
	 */
	public long getFileSize()
	{
		// Check precondition if file is not available return 0
		long returnVal=0;
		if(file != null)
		{
			try
			{
				returnVal=file.length();
			}
			catch (IOException e)
			{
			}
		}
		return returnVal;
	}// getFileSize Ends

	/**
	 * Rethrows the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is erased, so the cast does nothing at run time. The call site picks RuntimeException,
		// which lets a checked exception through without a throws clause.
		throw (T) thrown;
	}

}
