package com.bratavio.fileio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Wraps one file opened in one of five modes. The mode chosen at construction fixes which stream
 * types are built and which calls can work. Methods report failure as null, false, 0 or -1 rather
 * than throwing.
 */
public class FileIO {
	// Private Data Members
	private String				fileName	= null;
	/**
	 * Stays -1 until the constructor sets it. Every method casts the streams according to this
	 * value, so it must match what openFile and openStream built.
	 */
	private int					mode		= -1;
	// public constants for input/output mode
	public static final int	READ_MODE				= 1;
	public static final int WRITE_MODE				= 2;
	public static final int APPEND_MODE				= 3;
	public static final int SERIALIZE_READ_MODE		= 4;
	public static final int SERIALIZE_WRITE_MODE	= 5;

	/**
	 * Opens given file with specified mode.
	 * 
	 * @param filePath
	 *            String - Name of the file with path to be opened.
	 * @param fileOpenMode
	 *            int - Stream to open the file.
	 * @throws Exception
	 *             Right now only one exception is thrown , to look for exact
	 *             problem, put a breakpoint and make debugging.
	 */
	public FileIO(String filePath, int fileOpenMode) throws Exception {
		// Check validity of input arguments.
		if (null == filePath) { throw new Exception("Null file name."); }
		// Only the values 1 to 5 pass, so every later switch on mode sees one of the five
		// constants.
		if (FileIO.READ_MODE != fileOpenMode &&
		    FileIO.WRITE_MODE != fileOpenMode &&
		    FileIO.APPEND_MODE != fileOpenMode &&
		    FileIO.SERIALIZE_READ_MODE != fileOpenMode &&
		    FileIO.SERIALIZE_WRITE_MODE != fileOpenMode) { throw new Exception(
		        "Invalid file opening mode."); }

		// Must be set before openFile and openStream, because both switch on it.
		this.mode = fileOpenMode;
		this.fileName = filePath;

		// Try opening file
		if (false == openFile(filePath)) { throw new Exception("Opening file failed."); }

		// Try opening stream
		if (false == openStream()) {
			// close the file.
			CloseFile();
			// CloseFile runs first so the file stream opened above is not left open when the
			// constructor throws.
			throw new Exception("Opening stream failed.");
		}
	}// Constructor ends

	// ============================ Private Variables for internal use
	// ============================
	private Object fileStream = null;
	/**
	 * Wraps fileStream. It is a Data stream in modes 1 to 3 and an Object stream in modes 4 and 5.
	 */
	private Object dataStream = null;

	// ============================ Private Methods for internal use
	// ============================
	/**
	 * Low level API called from Constructor only to open the file.
	 * 
	 * @param filePath
	 *            String - Path of file with file name.
	 * @return boolean - true on success else false
	 */
	private boolean openFile(String filePath) {
		boolean returnVal = false;
		// Validate input argument
		if (null != filePath) {
			// A missing file, a directory or a denied permission is swallowed here. The
			// constructor then reports only the generic failure.
			try {
				// open the file stream for the current mode
				switch (mode) {
					case FileIO.READ_MODE:
					case FileIO.SERIALIZE_READ_MODE:
						fileStream = new FileInputStream(filePath);
						break;
					case FileIO.WRITE_MODE:
					case FileIO.SERIALIZE_WRITE_MODE:
						// Without the append flag an existing file is cut to zero length.
						fileStream = new FileOutputStream(filePath);
						break;
					case FileIO.APPEND_MODE:
						fileStream = new FileOutputStream(filePath, true);
						break;
					default:
						return false;
				}// switch ends
				// Successfully opened the file.
				returnVal = true;
			} catch (Exception e) {
			}
		}// if(null != filePath) ends
		return returnVal;
	}// openFile ends

	/**
	 * Closes the wrapping stream before the file stream, so an output wrapper can flush into a
	 * still open file. Returns false if no file was opened. A failed closeStream also makes the
	 * result false.
	 */
	public boolean CloseFile() {

		if (null == fileStream) { return false; }
		try {
			// close streams; the result does not stop closing the file
			boolean streamClosed = closeStream();
			// Close files
			switch (mode) {
				case FileIO.READ_MODE:
				case FileIO.SERIALIZE_READ_MODE:
					((FileInputStream) fileStream).close();
					break;
				case FileIO.WRITE_MODE:
				case FileIO.APPEND_MODE:
				case FileIO.SERIALIZE_WRITE_MODE:
					((FileOutputStream) fileStream).close();
					break;
				default:
					return false;
			}
			return streamClosed;
		} catch (Exception e) {
		}

		return false;
	}// closeFile ends

	/**
	 * Opens appropriate stream depending upon mode.
	 * 
	 */
	private boolean openStream() {
		if (null == fileStream) { return false; }
		try {

			// Initialize Stream
			switch (mode) {
				case FileIO.READ_MODE:
					dataStream = new DataInputStream((FileInputStream) fileStream);
					break;
				case FileIO.APPEND_MODE:
				case FileIO.WRITE_MODE:
					dataStream = new DataOutputStream((FileOutputStream) fileStream);
					break;
				case FileIO.SERIALIZE_READ_MODE:
					// This constructor reads and checks the serialization header. An empty file,
					// or one not written in SERIALIZE_WRITE_MODE, fails here and makes the FileIO
					// constructor throw.
					dataStream = new ObjectInputStream((FileInputStream) fileStream);
					break;
				case FileIO.SERIALIZE_WRITE_MODE:
					// This constructor writes the serialization header at once, so the file is not
					// empty even if no object is written.
					dataStream = new ObjectOutputStream((FileOutputStream) fileStream);
					break;
				default:
					return false;
			}// switch ends
			return true;
		} catch (Exception e) {
		}

		return false;
	}// openStream ends

	/**
	 * Closes stream depending upon mode
	 * 
	 * @return boolean - true on success else false.
	 */
	private boolean closeStream() {
		if (null == dataStream) { return false; }
		try {
			switch (mode) {
				case FileIO.READ_MODE:
				case FileIO.SERIALIZE_READ_MODE:
					((InputStream) dataStream).close();
					break;
				case FileIO.WRITE_MODE:
				case FileIO.APPEND_MODE:
				case FileIO.SERIALIZE_WRITE_MODE:
					((OutputStream) dataStream).close();
					break;
				default:
					return false;
			}// case ends
			return true;
		} catch (Exception e) {
		}
		return false;
	}// closeStream ends

	// ============================ API Related methods
	// ============================

	// ================== Raw Type Operations =================================
	/**
	 * Reads given number of Bytes from the opened file. Only in
	 * readMode.
	 * 
	 * @param length
	 *            number of bytes to be read.
	 * @return byte[] - byte array if successful else null.
	 */
	public byte[] ReadBytes(int length) {
		byte[] returnVal = null;
		// The array always has length entries. A short read leaves the tail zero, and the count
		// actually read is not returned. End of file, or a write mode where the cast fails, gives
		// null.
		if (null == dataStream || 0 >= length) { return returnVal; }
		try {
			returnVal = new byte[length];
			int numberOfBytesRead = ((InputStream) dataStream).read(returnVal, 0, length);
			if (0 >= numberOfBytesRead) {
				returnVal = null;
			}
		} catch (Exception e) {
			returnVal = null;
		}
		return returnVal;
	}// ReadBytes ends

	/**
	 * Writes given bytes into file.
	 * 
	 * @param data
	 *            byte[] - byte array of data to be written.
	 * @return boolean - true on success else false.
	 */
	public boolean WriteBytes(byte[] data) {
		// An empty array writes nothing and returns true. In a read mode the cast fails and false
		// is returned.
		if (null == dataStream || null == data) { return false; }
		boolean returnVal = false;
		try {
			((OutputStream) dataStream).write(data, 0, data.length);// Output
																	// Stream
			returnVal = true;
		} catch (Exception e) {
			returnVal = false;
		}
		return returnVal;
	}// WriteBytes ends

	/**
	 * Record layout is a 4 byte length, then writeUTF data only when the length is non-zero. For
	 * example "ab" is 00 00 00 02, then 00 02 61 62, 8 bytes in all. A null result covers both a
	 * null record and a failure.
	 */
	public String ReadRecord() {
		// check mandatory preconditions.
		String returnVal = null;
		if (FileIO.SERIALIZE_READ_MODE == mode || null == dataStream) { return returnVal; }
		try {
			DataInputStream dataIn = (DataInputStream) dataStream;
			// Read record length
			int returnLength = dataIn.readInt();
			// -1 is the marker written by WriteRecord for a null string.
			if (-1 == returnLength) {
				returnVal = null;
			} else if (0 == returnLength) {
				returnVal = new String("");
			} else {
				// Read the entire record in one go.
				returnVal = dataIn.readUTF();
			}
		} catch (Exception e) {
			returnVal = null;
		}
		return returnVal;
	}// ReadRecord Ends

	public boolean WriteRecord(String data) {
		// writeUTF fails above 65535 encoded bytes. By then the length int is already written, so
		// the file holds a partial record.
		if (FileIO.SERIALIZE_WRITE_MODE == mode || null == dataStream) { return false; }
		boolean returnVal = false;
		try {
			DataOutputStream dataOut = (DataOutputStream) dataStream;
			// Special case for null strings.
			if (null == data) {
				// write a special length.
				dataOut.writeInt(-1);
			} else {
				// Write the record length
				dataOut.writeInt(data.length());
				// length should be greater than 0.
				if (0 != data.length()) {
					// Write the entire record in one go.
					dataOut.writeUTF(data);
				}
			}
			returnVal = true;
		} catch (Exception e) {
			returnVal = false;
		}
		return returnVal;
	}// WriteRecord ends

	// ===================================== Other Utitlities
	// ==================================
	public static boolean FileExists(String file) {
		boolean returnVal = false;
		if (null == file) { return returnVal; }

		try {
			returnVal = (new File(file)).exists();
		} catch (Exception e) {
			returnVal = false;
		}

		return returnVal;
	}// FileExists Ends

	/**
	 * Returns true if able to delete else false.
	 * 
	 * @param strFilePathName
	 *            String - Path of file to be deleted.
	 * @return boolean - true on success else false.
	 */
	public static boolean DeleteFile(String strFilePathName) {
		boolean returnVal = false;
		if (null == strFilePathName) { return returnVal; }

		try {
			returnVal = (new File(strFilePathName)).delete();
		} catch (Exception e) {
			returnVal = false;
		}

		return returnVal;
	}// DeleteFile Ends

	// ===================================== Seek Related Methods
	// ==================================
	/**
	 * Skips given number of bytes.
	 * 
	 * @param skipBytes
	 *            long - Number of bytes to be skipped.
	 * @return long - number of bytes actually skipped or -1 on failure.
	 */
	public long SkipBytes(long skipBytes) {
		// skip may pass over fewer bytes than asked, and 0 at end of file. The caller gets the
		// real count.
		if (null == dataStream) { return -1L; }

		if (0L > skipBytes) { return -1; }

		if (FileIO.READ_MODE != mode && FileIO.SERIALIZE_READ_MODE != mode) { return -1; }

		// Preconditions validated
		long returnVal = -1L;

		try {
			returnVal = ((InputStream) dataStream).skip(skipBytes);
		} catch (Exception e) {
			returnVal = -1L;
		}
		return returnVal;
	}// SkipBytes Ends

	/**
	 * Measured on the path, not the open stream. File.length gives 0 for a missing file.
	 */
	public long GetFileSize() {

		long returnVal = -1L;
		if (null == fileName) { return returnVal; }

		try {
			returnVal = (new File(fileName)).length();
		} catch (Exception e) {
			returnVal = -1L;
		}

		return returnVal;
	}// getFileSize Ends

	// ========================================= Serialization releated methods
	// using super classes.
	/**
	 * Writes given object in the file and sets the status code of the
	 * operation.
	 * 
	 * @param obj
	 *            java.lang.Object - Object to be written in file.
	 * @param status
	 *            FileIOStatus - status of current operation.
	 * @return boolean - true on success else false.
	 */
	public boolean WriteObject(Object obj, FileIOStatus status) {
		// Status code 1 means failure and 3 means success. A null status returns false without
		// writing.
		if (null == status) { return false; }

		// Preconditions not satisfied
		if (null == obj || null == dataStream) {
			status.iStatusCode = 1;
			return false;
		}
		try {
			((ObjectOutputStream) dataStream).writeObject(obj);
		} catch (Exception e) {
			status.iStatusCode = 1;
			return false;
		}

		status.iStatusCode = 3;

		return true;
	}// WriteObject Ends

	/**
	 * Reads a Serialized Object from the file.
	 * 
	 * @param status
	 *            FileIOStatus - status of current operation.
	 * @return Object - Object read from the file, or null.
	 *         <ul>
	 *         <li>If <b>status == null</b> return value will be null.</li>
	 *         <li>If reading fails <b>status.iStatusCode</b> is set to 1 and
	 *         the return value is null.</li>
	 *         <li>On success <b>status.iStatusCode</b> is set to 3.</li>
	 *         </ul>
	 */
	public Object ReadObject(FileIOStatus status) {
		if (null == status) { return null; }

		if (null == dataStream) {
			status.iStatusCode = 1;
			return null;
		}

		Object returnVal = null;

		try {
			// End of data arrives as EOFException, so code 1 covers both the end of the file and
			// real errors.
			returnVal = ((ObjectInputStream) dataStream).readObject();
		} catch (Exception e) {
			// Read failed or no more records exist
			status.iStatusCode = 1;
			returnVal = null;
			return returnVal;
		}

		status.iStatusCode = 3;
		return returnVal;
	}// ReadObject Ends

	/**
	 * Writes given integer number into the file.
	 * 
	 * @param number
	 *            int - Number to be written.
	 * @return boolean - true on success else false.
	 */
	public boolean WriteInt(int number) {

		// Writes 4 big-endian bytes. In SERIALIZE_WRITE_MODE the int goes between objects and must
		// be read back by ReadInt in the same order.
		if (null == dataStream) {
			return false;
		}

		// Preconditions met.
		boolean returnVal = false;

		try {
			if (FileIO.SERIALIZE_WRITE_MODE == mode) {
				((ObjectOutputStream) dataStream).writeInt(number);
			} else {
				((DataOutputStream) dataStream).writeInt(number);
			}
			returnVal = true;
		} catch (Exception e) {
			returnVal = false;
		}

		return returnVal;
	}// WriteInt ends

	/**
	 * Reads integer number from the file.
	 * 
	 * @return int - an integer number.
	 */
	public int ReadInt() {

		// 0 is both the failure value and a valid int, so the two cannot be told apart.
		if (null == dataStream) {
			return 0;
		}

		// Preconditions validated
		int returnVal = 0;
		try {
			if (FileIO.SERIALIZE_READ_MODE == mode) {
				returnVal = ((ObjectInputStream) dataStream).readInt();
			} else {
				returnVal = ((DataInputStream) dataStream).readInt();
			}
		} catch (Exception e) {
			returnVal = 0;
		}

		return returnVal;
	}// ReadInt ends

	/**
	 * Writes given character in the file.
	 * 
	 * @param c
	 *            char - character to be written.
	 * @return boolean - true on success else false.
	 */
	public boolean WriteChar(char c) {

		// Writes one UTF-16 code unit as 2 bytes.
		if (null == dataStream) {
			return false;
		}

		// Preconditions met
		boolean returnVal = false;
		try {
			// Check output mode
			if (FileIO.SERIALIZE_WRITE_MODE == mode) {
				((ObjectOutputStream) dataStream).writeChar(c);
			} else {
				((DataOutputStream) dataStream).writeChar(c);
			}
			returnVal = true;
		} catch (Exception e) {
			returnVal = false;
		}
		return returnVal;
	}// WriteChar ends

	/**
	 * Reads a character from the current fileIOStream.
	 * 
	 * @return char - a readed character.
	 */
	public char ReadChar() {

		// A 0 char is both the failure value and a readable char.
		if (null == dataStream) {
			return 0;
		}

		// Preconditions met.
		char returnVal = 0;

		try {
			if (FileIO.SERIALIZE_READ_MODE == mode) {
				returnVal = ((ObjectInputStream) dataStream).readChar();
			} else {
				returnVal = ((DataInputStream) dataStream).readChar();
			}
		} catch (Exception e) {
			return 0;
		}
		return returnVal;
	}// ReadChar ends
}
