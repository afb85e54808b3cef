/*
 * Static helpers for the backup code that write, copy, delete and hash files and map paths between
 * internal and external storage. One shared append stream supports a three-step sequence:
 * openAppend, then any number of writeToOutput calls, then closeOutput. Most methods log failures
 * under the "BACKUP" tag and return false or null instead of throwing. copyStreamToFile is the one
 * exception: it rethrows StorageException, and it deletes a partially written file.
 */
package com.bratavio.sdk.backup.callback.calendar;

import android.content.Context;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.callback.BackupLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	/**
	 * Shared by every caller in the process, so only one append target can be open at a time;
	 * openAppend replaces it without closing any earlier stream.
	 */
	private static FileOutputStream _fosAppend = null;

	/**
	 * Opens a file for append operation
	 */
	public static boolean openAppend(String path) {
		try {
			// With append set to true, existing content is kept and the file is created if it is
			// absent.
			_fosAppend = new FileOutputStream(path, true);
		} catch (FileNotFoundException e) {
			LogHelper.logException("BACKUP",
					5, "Error while opening opening file", e);
			return false;
		}

		return true;
	}

	/**
	 * Closes the currently open output stream
	 * 
	 */
	public static void closeOutput() {
		// If openAppend never succeeded the field is null, so flush throws NullPointerException,
		// which the second catch logs. The field is not cleared afterwards, so a later
		// writeToOutput hits a closed stream and returns false.
		try {
			_fosAppend.flush();
			_fosAppend.close();
		} catch (IOException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error while closing file (IO)", e);
		} catch (Exception e) {
			LogHelper.logException("BACKUP",
					5, "Error while closing file", e);
		}
	}

	/**
	 * Writes contents of provided byte buffer to file
	 * 
	 */
	public static boolean writeToOutput(byte[] buffer) {
		// A null buffer counts as failure here, whereas writeFile treats null as an empty write.
		if (buffer == null) {
			return false;
		}

		try {
			_fosAppend.write(buffer);
		} catch (IOException e) {
			LogHelper.logException("BACKUP",
					5, "Error while writing into file", e);
			return false;
		}

		return true;
	}

	/**
	 * Writes contents of provided byte buffer to a file
	 */
	public static boolean writeFile(String path, byte[] buffer, boolean append) {
		FileOutputStream f = null;
		try {
			// With append false an existing file is truncated, so a null buffer leaves an empty
			// file and still returns true.
			f = new FileOutputStream(path, append);
			if (buffer != null) {
				f.write(buffer);
			}
			f.flush();
			f.close();
			return true;
		} catch (FileNotFoundException e) {
			LogHelper.logException("BACKUP",
					5, "Error while writing into file", e);
		} catch (IOException e) {
			LogHelper.logException("BACKUP",
					5, "Error while writing into file", e);
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Creates the directory named by the path.
	 */
	public static boolean createDirectory(Context context, String path) {
		try {
			return new StorageFile(path).mkdirs(context.getApplicationContext());
		} catch (RuntimeException e) {
			// Unchecked exceptions propagate, while checked ones that StorageFile throws
			// undeclared are logged and turned into false.
			throw e;
		} catch (Exception e) {
			// StorageFile throws its IOException and StorageException undeclared.
			LogHelper.logException("BACKUP",
					5, "Error while creating a directory : "
							+ path, e);
		}

		return false;
	}

	/**
	 * Copies content from provided stream to specified file
	 */
	public static boolean copyStreamToFile(Context context, int appMode, int currentModule,
			InputStream inputStream, long size, String path,
			BackupLogger logger) throws StorageException {
		StorageFile storageFile = null;
		OutputStream os = null;
		long writeCount = 0;
		int cbRead = 0;
		// The 255 KB buffer is 261120 bytes, so each progress event covers at most that many
		// bytes.
		byte[] buffer = new byte[255 * 1024];
		boolean success = false;

		try {

			if (inputStream != null) {
				storageFile = new StorageFile(path);
				os = storageFile.getOutputStream(context.getApplicationContext(), true);

				while ((cbRead = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, cbRead);

					os.flush();

					writeCount = writeCount + cbRead;
					if (logger != null) {
						// An appMode of 4 or higher selects the logger overload that also carries
						// the module id; both overloads report the expected size and the running
						// byte count.
						if (4 <= appMode) {
							logger.logEvent(2,
									currentModule, size, writeCount);
						} else {
							logger.logEvent(2,
									size, writeCount);
						}
					}

				}
				// Success needs a non-empty copy whose length matches size exactly. For example,
				// size 1000 with a stream ending at 800 gives false, and the finally block then
				// deletes the file. An empty stream is never a success, even with size 0.
				if (writeCount > 0 && size == writeCount) {
					success = true;
				}
			}

		} catch (FileNotFoundException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error 'FileNotFoundException' while writing data into file : "
							+ path, e);
		} catch (SocketTimeoutException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error 'SocketTimeoutException' while writing data into file : "
							+ path, e);
		} catch (Exception e) {
			// StorageFile.getOutputStream throws StorageException undeclared.
			if (e instanceof StorageException) {
				LogHelper.logException("BACKUP",
						5,
						"Error 'QhFileException : " + ((StorageException) e).getCode()
								+ "' while writing data into file : " + path, e);

				// StorageException is the only failure passed to the caller; the finally block
				// still runs first and removes the partial file.
				throw (StorageException) e;
			}
			LogHelper.logException("BACKUP",
					5, "Error while writing data into file : "
							+ path, e);

		} finally {
			try {
				// The caller's input stream is closed here in every case, so the caller must not
				// reuse it.
				if (inputStream != null)
					inputStream.close();
				if (os != null) {
					os.flush();
					os.close();
				}

				// Delete the file if backup did not succeed
				if (!success && storageFile != null && storageFile.exists()) {
					storageFile.delete(context);
				}
			} catch (IOException e) {
				LogHelper.logException("BACKUP",
						5, "Error while reading complete stream",
						e);
			}

		}

		return success;
	}

	/*
	 * Create the actual path of the file according to its storage type
	 */
	public static String resolveStoragePath(Context context, String path, int storageType) {
		// Type 0 maps to internal storage and any other value to external storage. The result is
		// null when no external path is available. path is concatenated as is, so it must carry
		// its own leading separator.
		return (storageType == 0 ? StorageUtils
				.getInternalStoragePath(context.getApplicationContext())
				+ path
				: (StorageUtils.getExternalStoragePath(context.getApplicationContext()) != null ? StorageUtils
						.getExternalStoragePath(context.getApplicationContext()) + path
						: null));
	}

	/**
	 * 
	 * @param chunkSize
	 *            , Block size of file you wish to read
	 */
	public static String computeMd5(String fileName, int chunkSize) {

		File file = new File(fileName);
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		String path = file.getAbsolutePath();
		// The absolute path is hashed before the content, so identical files at different paths
		// give different digests.
		messageDigest.update(path.getBytes());
		byte[] chunk;
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);

			long fileLen = file.length();

			long readSize = 0;
			while (readSize < fileLen) {

				// With fileLen 10 and chunkSize 4, the reads are 4, 4 and then the final 2 bytes.
				if (fileLen - (long) readSize <= chunkSize) {
					chunk = readChunk(is, (int) (fileLen - (long) readSize));
					readSize += fileLen - readSize;

				} else {
					chunk = readChunk(is, chunkSize);
					readSize += chunkSize;

				}

				// A null chunk from a read error aborts the hash with null.
				if (null == chunk) {
					return null;
				}

				messageDigest.update(chunk);
			}

			byte[] mdbytes = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mdbytes.length; i++) {
				// Each byte becomes two lowercase hex digits, so an MD5 result is 32 characters.
				sb.append(String.format("%02x", mdbytes[i]));
			}

			return sb.toString();

		} catch (FileNotFoundException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error while calculating hash for file", e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}

		}

		return null;

	}

	/**
	 * Allocates exactly chunkSize bytes and fills them with a single read call.
	 */
	private static byte[] readChunk(FileInputStream stream, long chunkSize) {

		byte[] chunk = null;

		try {
			chunk = new byte[(int) chunkSize];

			stream.read(chunk);

		} catch (IOException e) {
			LogHelper.logException("BACKUP",
					5, "Error while getting byte data", e);
			chunk = null;
		}

		return chunk;

	}

	/*
	 * Find the storage type of the file being processed
	 */
	public static int storageTypeOf(Context context,String path) {
		String basePath = StorageUtils
				.getInternalStoragePath(context.getApplicationContext());
		// This reverses resolveStoragePath's mapping: paths under the internal base give 0, and
		// all others give 1.
		int storage = (path.startsWith(basePath) ? 0
				: 1);
		return storage;
	}

	/*
	 * Remove directory completely
	 */
	public static boolean deleteDirectory(Context context,String path) {
		try {
			// Returns StorageFile's delete result, and errors are handled the same way as in
			// createDirectory.
			return new StorageFile(path).delete(context.getApplicationContext());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// StorageFile throws its IOException and StorageException undeclared.
			LogHelper.logException("BACKUP",
					5, "Error while deleting folder : "
							+ path, e);
		}

		return false;
	}

}
