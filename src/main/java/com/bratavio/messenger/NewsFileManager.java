package com.bratavio.messenger;

import com.bratavio.fileio.FileIO;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * <p>
 * Read write news file and perform operations on news file.
 * 
 */
class NewsFileManager {

	/**
	 * <p>
	 * Load the news from the given news file.
	 * 
	 * <p>
	 * Status Code Values :<br>
	 * 1 - Success<br>
	 * 4 - Invalid Input<br>
	 * 5 - File Doesn't Exist<br>
	 * 3 - File Read Failed<br>
	 * 0 - News File Verification Failed
	 * 
	 * @param dirPath
	 *            News file directory path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 * @return News parsed news as {@code News} object.
	 */
	News loadNews(String dirPath, MessengerStatus status) {

		News news = null;

		if (dirPath == null) {
			status.code = 4;
			status.description = "Null news directory path.";
			return news;
		}

		FileIO newsFileReader = null;
		byte[][] workingBuffers = null;

		try {

			// The file name is appended directly, so the directory path must end with a separator.
			String newsFilePath = dirPath.concat("msnews.nws");

			if (!FileIO.FileExists(newsFilePath)) {
				status.code = 5;
				status.description = "File " + newsFilePath
						+ " doesn't exist.";
				return news;
			}

			newsFileReader = new FileIO(newsFilePath, 1);

			workingBuffers = new byte[2][];
			workingBuffers[0] = newsFileReader
					.ReadBytes(41);
			if (workingBuffers[0] == null) {
				status.code = 3;
				status.description = "Reading file header failed.";
				return news;
			}

			workingBuffers[1] = newsFileReader
					.ReadBytes(885);
			if (workingBuffers[1] == null) {
				status.code = 3;
				status.description = "Reading news failed.";
				return news;
			}

			// The checksum covers the encrypted 885-byte body, and decryption runs only after the
			// header matches it.
			long fileChecksum = computeChecksum(workingBuffers[1]);
			if (!validateHeader(workingBuffers[0], fileChecksum, status)) {
				status.code = 0;
				status.description = "Invalid news file header.";
				return news;
			}

			byte[] decryptedNews = new NewsDecryptor()
					.decrypt(workingBuffers[1]);
			if (decryptedNews == null) {
				status.code = 0;
				status.description = "Decrypting news data failed.";
				return news;
			}

			news = parseNews(decryptedNews);

			status.code = 1;
			status.description = "Success.";

		} catch (Exception e) {

			status.code = 0;
			status.description = "Exception: " + e;

		} finally {

			workingBuffers = null;

			if (newsFileReader != null) {

				try {
					newsFileReader.CloseFile();
				} catch (Exception e) {
					// A failed close discards the parsed news, so a caller never gets a result
					// together with an error code.
					news = null;
					status.code = 0;
					status.description = "Exception: " + e;
				}
			}
		}

		return news;
	}

	/**
	 * <p>
	 * Copy `avnews.nws` to `msnews.nws`, add it to the news list and copy the
	 * first byte of `msg32.htm` to `msg32old.inf`.
	 * 
	 * <p>
	 * {@code true} - if all steps succeed or {@code false}.
	 * 
	 * @param dirPath
	 *            News file directory path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 */
	boolean migrateAvNews(String dirPath, MessengerStatus status) {

		boolean result = false;

		if (dirPath == null) {
			status.code = 4;
			status.description = "Null news directory path.";
			return result;
		}

		FileIO avNewsReader = null;
		byte[][] workingBuffers = null;

		try {

			String avNewsFilePath = dirPath.concat("avnews.nws");

			if (!FileIO.FileExists(avNewsFilePath)) {
				// With no avnews.nws, the saved first byte of msg32.htm is removed, so
				// compareMsg32Files later reports the files as different.
				String msI32Path = dirPath.concat("msg32old.inf");
				if (FileIO.FileExists(msI32Path)) {
					FileIO.DeleteFile(msI32Path);
				}
				status.code = 5;
				status.description = "File " + avNewsFilePath
						+ " doesn't exist.";
				return result;
			}

			avNewsReader = new FileIO(avNewsFilePath, 1);

			workingBuffers = new byte[2][];
			workingBuffers[0] = avNewsReader
					.ReadBytes(41);
			if (workingBuffers[0] == null) {
				status.code = 3;
				status.description = "Reading file header failed.";
				return result;
			}

			workingBuffers[1] = avNewsReader
					.ReadBytes(885);
			if (workingBuffers[1] == null) {
				status.code = 3;
				status.description = "Reading news failed.";
				return result;
			}

			long fileChecksum = computeChecksum(workingBuffers[1]);
			if (!validateHeader(workingBuffers[0], fileChecksum, status)) {
				status.code = 0;
				status.description = "Invalid news file header.";
				return result;
			}

			avNewsReader.CloseFile();
			avNewsReader = null;

			String msNewsFilePath = dirPath.concat("msnews.nws");
			// Any earlier msnews.nws is removed so the new file holds only this header and body.
			if (FileIO.FileExists(msNewsFilePath)) {
				FileIO.DeleteFile(msNewsFilePath);
			}

			/* Write news to msnews.nws */
			if (!writeMsNews(msNewsFilePath, workingBuffers[0], workingBuffers[1], status)) {
				return result;
			}

			if (!writeNewsList(dirPath, workingBuffers[0],
					workingBuffers[1], status)) {
				return result;
			}

			String msg32Path = dirPath.concat("msg32old.inf");

			// The steps run in order: msnews.nws, the news list, then msg32old.inf. A failure
			// leaves earlier files written, and status describes the step that failed.
			if (copyFile(dirPath.concat("msg32.htm"), msg32Path,
					status) != true) {
				return result;
			}

			status.code = 1;
			status.description = "Success.";
			result = true;

		} catch (Exception e) {

			status.code = 0;
			status.description = "Exception: " + e;

		} finally {

			workingBuffers = null;

			if (avNewsReader != null) {

				try {
					avNewsReader.CloseFile();
				} catch (Exception e) {
					status.code = 0;
					status.description = "Exception: " + e;
				}
			}
		}

		return result;
	}

	/**
	 * <p>
	 * Compare first 1 bytes of the `msg32.htm` file and `msg32old.inf` file is
	 * same or not.
	 * 
	 * <p>
	 * {@code true} - if the files differ or either file is missing, or
	 * {@code false}.
	 * 
	 * @param dirPath
	 *            News file directory path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 */
	boolean compareMsg32Files(String dirPath, MessengerStatus status) {

		/**
		 * Assume that the files are different.
		 */
		boolean result = true;

		// Success is preset so the early return for a missing file reports code 1 with true. A
		// null path, a read error or an exception returns false.
		status.code = 1;
		status.description = "Success.";

		if (dirPath == null) {
			status.code = 4;
			status.description = "Null news directory path.";
			return false;
		}

		String msg32Path = dirPath.concat("msg32.htm");
		String msg32OldPath = dirPath.concat("msg32old.inf");

		FileIO msg32Reader = null;
		FileIO msg32OldReader = null;

		try {

			if (!(FileIO.FileExists(msg32Path) && FileIO
					.FileExists(msg32OldPath))) {
				// A missing file on either side counts as different.
				return true;
			}

			msg32Reader = new FileIO(msg32Path, 1);
			msg32OldReader = new FileIO(msg32OldPath, 1);

			/* Read first 1 bytes from both files */
			byte[] msg32Ver = msg32Reader.ReadBytes(1);
			if (msg32Ver == null || msg32Ver.length != 1) {
				status.code = 3;
				status.description = "File " + msg32Path
						+ " contains invalid data.";
				return false;
			}

			byte[] msg32OldVer = msg32OldReader.ReadBytes(1);
			if (msg32OldVer == null || msg32OldVer.length != 1) {
				status.code = 3;
				status.description = "File " + msg32OldPath
						+ " contains invalid data.";
				return false;
			}

			result = !(msg32Ver[0] == msg32OldVer[0]);

		} catch (Exception e) {

			result = false;
			status.code = 0;
			status.description = "Exception: " + e;

		} finally {

			if (msg32OldReader != null) {

				try {
					msg32OldReader.CloseFile();
				} catch (Exception e) {
					result = false;
					status.code = 0;
					status.description = "Exception: " + e;
				}
			}

			if (msg32Reader != null) {

				try {
					msg32Reader.CloseFile();
				} catch (Exception e) {
					result = false;
					status.code = 0;
					status.description = "Exception: " + e;
				}
			}
		}

		return result;
	}

	/**
	 * <p>
	 * Copy the first byte of a file to another file.
	 * 
	 * @param srcFilePath
	 *            Source file path.
	 * @param destFilePath
	 *            Destination file path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 * @return {@code true} - if success full or {@code false}.
	 */
	private boolean copyFile(String srcFilePath, String destFilePath,
			MessengerStatus status) {

		boolean result = true;
		FileIO srcFileReader = null;
		FileIO destFileWriter = null;
		byte[] workingBuffer = null;
		status.code = 1;
		status.description = "Success.";

		try {

			// The destination is removed before the source is read, so a failed copy leaves no old
			// value behind.
			if (FileIO.FileExists(destFilePath)) {
				FileIO.DeleteFile(destFilePath);
			}

			srcFileReader = new FileIO(srcFilePath, 1);

			destFileWriter = new FileIO(destFilePath, 2);

			// Only one byte is copied, the same byte compareMsg32Files compares.
			workingBuffer = srcFileReader.ReadBytes(1);
			if (workingBuffer == null) {
				status.code = 3;
				status.description = "Reading file " + srcFilePath + " failed.";
				return false;
			}

			if (!destFileWriter.WriteBytes(workingBuffer)) {
				status.code = 2;
				status.description = "Writing file " + destFilePath + " failed.";
				return false;
			}

		} catch (Exception e) {
			result = false;

			status.code = 0;
			status.description = "Exception: " + e;
		} finally {

			if (destFileWriter != null) {
				destFileWriter.CloseFile();
			}

			if (srcFileReader != null) {
				srcFileReader.CloseFile();
			}
		}

		return result;
	}

	/**
	 * <p>
	 * Validates News file header, header size is 41 bytes.
	 * Header format - Initial 4 bytes `QHMS` and next 33 bytes are the copyright text.
	 * Last 4 bytes is checksum.
	 * 
	 * @param header
	 *            Header buffer as {@code byte []}.
	 * @param newsChecksum
	 *            Verify checksum using news file checksum.
	 * @param status
	 *            {@code MessengerStatus} as return type. 
	 * @return  {@code true} - if header validation success or {@code false}.
	 */
	private boolean validateHeader(byte[] header, long newsChecksum,
			MessengerStatus status) {

		boolean result = false;
		status.code = 1;
		status.description = "Success.";

		if (header == null) {
			status.code = 4;
			status.description = "Invalid parameter header.";
			return result;
		}

		// the first 4 bytes are the file signature

		byte temparray[] = new byte[4];
		temparray[0] = header[0];
		temparray[1] = header[1];
		temparray[2] = header[2];
		temparray[3] = header[3];

		// The platform default charset is used, and trim lets padding spaces or NULs around the
		// signature pass.
		String newsHeader = new String(temparray);

		if (!newsHeader.trim().equals("QHMS")) {
			status.code = 0;
			status.description = "Invalid file signature.";
			return result;
		}

		// The next 33 bytes are the copyright text

		byte[] data = new byte[33];

		System.arraycopy(header, 4, data, 0, 33);

		String newsCopyRight = new String(data);

		// The field is compared after trim, so padding the text to 33 bytes with spaces or NULs is
		// accepted.
		if (!newsCopyRight.trim().equals("Example Vendor Company")) {
			status.code = 0;
			status.description = "Invalid copyright.";
			return result;
		}

		// the next 4 bytes are checksum

		data = new byte[4];

		System.arraycopy(header, 37, data, 0, 4);

		long headerChecksum = bytesToLong(data);

		if (newsChecksum != headerChecksum) {
			status.code = 0;
			status.description = "Invalid file checksum.";
			return result;
		}

		result = true;

		return result;

	}

	/**
	 * Returns the checksum for the given news file buffer.
	 * 
	 * -1 will be returned if the buffer is null.
	 * 
	 * @param byteBuffer
	 *            News file buffer.
	 * @return {@code long} Checksum of the given news file buffer.
	 */
	private long computeChecksum(byte[] byteBuffer) {
		// -1 marks a null buffer, and an empty buffer sums to 0. Each byte counts unsigned, so
		// {0xFF, 0x01} sums to 256.
		long checksum = -1;

		if (byteBuffer != null) {

			checksum = 0;

			for (int i = 0; i < byteBuffer.length; i++) {
				byte[] data = new byte[1];
				data[0] = byteBuffer[i];
				checksum += bytesToLong(data);
			}

		}

		return checksum;
	}

	/**
	 * This method is used for getting numeric value of the byte array.
	 * 
	 * @param bytearray
	 *            byte array from the one you want to get numeric value of.
	 * @return long value i.e numeric value for the given byte array.
	 */
	private long bytesToLong(byte[] bytearray) {
		long value = 0x0;
		if (bytearray != null) {
			for (int i = bytearray.length - 1; i >= 0; i--) {
				// Bytes are read little-endian: the last byte ends up most significant. For {0x01,
				// 0x02, 0x00, 0x00} the value is 0x0201 = 513. A null array gives -1.
				value |= bytearray[i] & 0xFF;
				if (i != 0)
					value <<= 8;
			}
		} else {
			value = -1;
		}
		return value;
	}

	/**
	 * This method is used for getting numeric value of the byte array.
	 * 
	 * @param byteArray
	 *            byte array from the one you want to get numeric value of.
	 * @return integer value i.e numeric value for the given byte array.
	 */
	private int bytesToInt(byte[] byteArray) {
		int value = 0x0;
		if (byteArray != null) {
			for (int i = byteArray.length - 1; i >= 0; i--) {
				value |= byteArray[i] & 0xFF;
				if (i != 0)
					value <<= 8;
			}
		} else {
			value = -1;
		}
		return value;
	}

	/**
	 * <p>
	 * Add new news to the news list file `aavnews.nws` (keeping at most 10 entries).
	 * 
	 * @param dirPath
	 *            News directory path.
	 * @param header
	 *            Header buffer as {@code byte []}.
	 * @param news
	 *            News buffer as {@code byte []}.
	 * @param status
	 *            {@code MessengerStatus} as return type. 
	 * @return  {@code true} - if rewrite success or {@code false}.
	 */
	private boolean writeNewsList(String dirPath, byte[] header,
			byte[] news, MessengerStatus status) {

		// A null status gives false with nothing reported.
		if (status == null) {
			return false;
		}

		status.code = 1;
		status.description = "Success.";

		if (isBlank(dirPath)) {
			status.code = 4;
			status.description = "Invalid input file path.";
			return false;
		}

		if (header == null || header.length <= 0) {
			status.code = 4;
			status.description = "Invalid input header.";
			return false;
		}

		if (news == null || news.length <= 0) {
			status.code = 4;
			status.description = "Invalid input news.";
			return false;
		}

		String newsListPath = dirPath.concat("aavnews.nws");
		FileIO newsListFile = null;

		try {

			long ttlNewsFileChcksm = 0;

			if (!FileIO.FileExists(newsListPath)) {
				/* Create new news list file */
				newsListFile = new FileIO(newsListPath, 2);
				// Both callers pass a header already validated against this one item, so its
				// checksum equals the sum expected for a one-item list.
				if (!newsListFile.WriteBytes(header)
						|| !newsListFile.WriteBytes(news)) {
					status.code = 2;
					status.description = "Writing file " + newsListPath + " failed.";
					return false;
				}
				newsListFile.CloseFile();
				newsListFile = null;
			} else {
				/* Add to existing news list file */
				newsListFile = new FileIO(newsListPath, 1);

				byte[] workingBuffer = newsListFile
						.ReadBytes(41);
				if (workingBuffer == null) {
					status.code = 3;
					status.description = "Reading file header failed.";
					return false;
				}

				/*
				 * Read and store the news items properly so that only 10 items
				 * are saved.
				 */
				byte[][] newsItems = new byte[10][];
				int index = 0;
				byte[] newsItem;
				while ((newsItem = newsListFile
						.ReadBytes(885)) != null) {
					newsItems[index++] = newsItem;

					ttlNewsFileChcksm += computeChecksum(newsItem);
				}
				newsListFile.CloseFile();

				newsListFile = null;

				// The existing file is rewritten only when its stored checksum matches the sum
				// over every item read. On a mismatch the status from validateHeader is returned
				// as is and the file is left in place.
				if (!validateHeader(workingBuffer, ttlNewsFileChcksm, status)) {
					return false;
				}

				// With ten stored items the oldest, at position 0, is dropped from both the
				// checksum and the rewrite. The file keeps the newest ten in oldest-first order,
				// with the new item written last.
				if (index >= 10) {
					ttlNewsFileChcksm -= computeChecksum(newsItems[0]);
				}

				ttlNewsFileChcksm += computeChecksum(news);

				if (FileIO.FileExists(newsListPath)) {
					FileIO.DeleteFile(newsListPath);
				}
				newsListFile = new FileIO(newsListPath, 2);

				/*
				 * Write news header parameters and checksum to news list file.
				 */
				newsListFile
						.WriteBytes(new byte[] { header[0], header[1],
								header[2], header[3] });

				byte[] data = new byte[33];
				System.arraycopy(header, 4, data, 0, 33);
				newsListFile.WriteBytes(data);

				newsListFile.WriteBytes(intToBytes((int) ttlNewsFileChcksm));

				/*
				 * Write only the latest 10 news items into the file.
				 */
				int i = 0;

				if (index >= 10) {
					i = 1;
				}

				for (; i < index; i++) {
					newsListFile.WriteBytes(newsItems[i]);
				}

				newsListFile.WriteBytes(news);
				newsListFile.CloseFile();
				newsListFile = null;

			}

			return true;

		} catch (Exception e) {

			status.code = 0;
			status.description = "Read/Write news list file failed. Exception: " + e;

		} finally {

			if (newsListFile != null) {
				newsListFile.CloseFile();
			}
		}

		return false;
	}

	/**
	 * Converts int value to byte array.
	 * 
	 * @param data
	 *            int value to be converted into byte array.
	 * @return {@code byte[]} created from int value.
	 */
	private byte[] intToBytes(int data) {
		byte[] byteValue = new byte[4];
		// Little-endian, the inverse of bytesToLong: 513 gives {0x01, 0x02, 0x00, 0x00}.
		byteValue[0] = (byte) (data & 0xFF);
		byteValue[1] = (byte) ((data & 0xFF00) >> 8);
		byteValue[2] = (byte) ((data & 0xFF0000) >> 16);
		byteValue[3] = (byte) ((data & 0xFF000000) >> 24);
		return byteValue;
	}

	/**
	 * <p>
	 * Load `aavnews.nws` - list of all news.
	 * 
	 * <p>
	 * Status Code Values :<br>
	 * 1 - Success<br>
	 * 4 - Invalid Input<br>
	 * 5 - File Doesn't Exist<br>
	 * 3 - File Read Failed<br>
	 * 0 - News List File Verification Failed
	 * 
	 * @param dirPath
	 *            list news file directory path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 * @return News array - {@code News []}.
	 */
	News[] loadNewsList(String dirPath, MessengerStatus status) {

		News[] newsList = null;

		if (status == null) {
			return newsList;
		}

		status.code = 1;
		status.description = "Success";

		if (isBlank(dirPath)) {
			status.code = 4;
			status.description = "Invalid parameter directory path.";
			return newsList;
		}

		FileIO newsListFile = null;

		try {

			String newsListPath = dirPath.concat("aavnews.nws");

			if (!FileIO.FileExists(newsListPath)) {
				status.code = 5;
				status.description = "File " + newsListPath
						+ " doesn't exist.";
				return newsList;
			}

			newsListFile = new FileIO(newsListPath, 1);

			byte[] workingBuffer = newsListFile
					.ReadBytes(41);
			if (workingBuffer == null) {
				status.code = 3;
				status.description = "Reading file header failed.";
				return newsList;
			}

			byte[] newsData;
			long ttlNewsFileChcksm = 0;
			News[] readNewsList = new News[10];
			int index = 0;

			// Items are decrypted and parsed before the header check, but nothing is returned
			// unless the summed checksum over all items matches.
			while ((newsData = newsListFile
					.ReadBytes(885)) != null) {
				ttlNewsFileChcksm += computeChecksum(newsData);

				byte[] decryptedNews = new NewsDecryptor().decrypt(newsData);
				if (decryptedNews == null) {
					status.code = 0;
					status.description = "Decrypting news data failed.";
					return newsList;
				}

				readNewsList[index++] = parseNews(decryptedNews);
			}
			newsListFile.CloseFile();
			newsListFile = null;

			if (!validateHeader(workingBuffer, ttlNewsFileChcksm, status)) {
				status.code = 0;
				status.description = "News List File Header verification failed.";
				return newsList;
			}

			// The result is sized to the items actually read, so a list file with only a header
			// gives a zero-length array rather than null.
			newsList = new News[index];

			for (int i = 0; i < index; i++) {
				newsList[i] = readNewsList[i];
			}

		} catch (Exception e) {

			status.code = 0;
			status.description = "News list file read/write failed. Exception: " + e;

		} finally {

			if (newsListFile != null) {
				newsListFile.CloseFile();
			}
		}

		return newsList;
	}

	/**
	 * <p>
	 * Decrypted news is array of bytes, each individual field is read from this news
	 * array, then parse news and return {@code News} as return type.
	 * 
	 * @param newsRawBytes decrypted news.
	 * @return {@code News} for given decrypted news.
	 */
	private News parseNews(byte[] newsRawBytes) {
		News news = null;

		if (newsRawBytes != null && newsRawBytes.length > 0) {

			try {

				// Record layout (885 bytes): id 0-3, prompt 4-7, notify flag 8, seven 2-byte date
				// fields 9-24, title 25-104, links 105-616, message 617-876, timestamp 877-880,
				// expiry 881-884. All numbers are little-endian.
				news = new News();

				// First four bytes are news id (int)
				byte[] data = new byte[4];
				System.arraycopy(newsRawBytes, 0, data, 0, 4);
				news.setNewsId(bytesToLong(data));

				// Next four bytes are the news prompt value (int)
				data = new byte[4];
				System.arraycopy(newsRawBytes, 4, data, 0, 4);
				news.setPromptValue(bytesToLong(data));

				// Next byte indicates whether news message is to be displayed
				// in notification box
				news.setNotifyable((newsRawBytes[8] != '\0') ? true : false);

				// Next two bytes indicate news displayed year (hex quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 9, data, 0, 2);
				int year = bytesToInt(data);

				// Next two bytes indicate news displayed month (hex quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 11, data, 0, 2);
				int month = bytesToInt(data);

				// Next two bytes indicate news displayed day of the week (hex
				// quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 13, data, 0, 2);
				@SuppressWarnings("unused")
				int day_ = bytesToInt(data);

				// Next two bytes indicate news displayed date of the month (hex
				// quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 15, data, 0, 2);
				int date = bytesToInt(data);

				// Next two bytes indicate news displayed hour (hex quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 17, data, 0, 2);
				int hour = bytesToInt(data);

				// Next two bytes indicate news displayed minute (hex quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 19, data, 0, 2);
				int minute = bytesToInt(data);

				// Next two bytes indicate news displayed second (hex quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 21, data, 0, 2);
				int second = bytesToInt(data);

				// Next two bytes indicate news displayed millisecond (hex
				// quantity)
				data = new byte[2];
				System.arraycopy(newsRawBytes, 23, data, 0, 2);
				int millisecond = bytesToInt(data);

				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, so a stored month of 12 becomes 11. Fields not
				// set here, such as the time zone, keep the values of the default instance.
				cal.set(year, month - 1, date, hour, minute, second);
				cal.set(Calendar.MILLISECOND, millisecond);

				news.setNewsDate(cal);

				// Next 80 bytes are news title
				data = new byte[80];
				System.arraycopy(newsRawBytes, 25, data, 0,
						80);

				String newsTitleString = null;
				try {
					// 80 bytes of UTF-16LE hold at most 40 characters. trim also strips leading
					// and trailing NULs, since they sort below the space character; the cut below
					// handles a NUL that is followed by other data.
					newsTitleString = (new String(data, "UTF-16LE")).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}

				if (newsTitleString.indexOf("\0") != -1) {
					newsTitleString = newsTitleString.substring(0,
							newsTitleString.indexOf("\0"));
				}
				news.setTitle(newsTitleString);

				// Next 512 bytes are Web page links
				data = new byte[512];
				// 512 bytes hold up to 256 characters, kept as a single link entry.
				System.arraycopy(newsRawBytes, 105, data, 0,
						512);

				String newsWebPageLinksString = null;
				try {
					newsWebPageLinksString = (new String(data, "UTF-16LE"))
							.trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}

				if (newsWebPageLinksString.indexOf("\0") != -1) {
					newsWebPageLinksString = newsWebPageLinksString.substring(0,
							newsWebPageLinksString.indexOf("\0"));
				}

				String[] urls = new String[] { newsWebPageLinksString };
				news.setMessageLinks(urls);

				// Next 260 bytes are news Message
				data = new byte[260];
				// 260 bytes hold up to 130 characters.
				System.arraycopy(newsRawBytes, 617, data, 0,
						260);

				String newsMessage = null;
				try {
					newsMessage = (new String(data, "UTF-16LE")).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}

				if (newsMessage.indexOf("\0") != -1) {
					newsMessage = newsMessage.substring(0,
							newsMessage.indexOf("\0"));
				}

				news.setMessage(newsMessage);

				// Next 4 bytes are news timestamp
				data = new byte[4];
				System.arraycopy(newsRawBytes, 877, data, 0, 4);
				news.setTimestamp(bytesToLong(data));

				// Next 4 bytes are news expiry time
				data = new byte[4];
				System.arraycopy(newsRawBytes, 881, data, 0, 4);
				news.setExpiryTime(bytesToLong(data));

			} catch (Exception e) {
				news = null;
			}

		} else {
			return null;
		}

		return news;
	}

	/**
	 * <p> Verifies is null or empty string {@code true} - if null or empty string.
	 * 
	 * @param val String value.
	 * @return <p>{@code true} - if null or empty string.
	 */
	private boolean isBlank(String val) {
		// Strings made only of whitespace count as blank.
		return val == null || val.trim().equals("");
	}

	/**
	 * <p>
	 * Restore news from the backup news file. And rewrite the backup news file.
	 * 
	 * <p>
	 * {@code true} - if restore success or {@code false}.
	 * 
	 * @param dirPath
	 *            News file directory path.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 */
	boolean restoreMsNews(String dirPath, MessengerStatus status) {

		boolean result = false;

		if (dirPath == null) {
			status.code = 4;
			status.description = "Null news directory path.";
			return result;
		}

		FileIO avNewsFile = null;
		byte[][] workingBuffers = null;

		try {

			String avNewsFilePath = dirPath.concat("avnews.nws");
			if (!FileIO.FileExists(avNewsFilePath)) {
				status.code = 5;
				status.description = "File " + avNewsFilePath
						+ " doesn't exist.";
				return result;
			}

			avNewsFile = new FileIO(avNewsFilePath, 1);

			workingBuffers = new byte[2][];
			workingBuffers[0] = avNewsFile
					.ReadBytes(41);
			if (workingBuffers[0] == null) {
				status.code = 3;
				status.description = "Reading file header failed.";
				return result;
			}

			workingBuffers[1] = avNewsFile
					.ReadBytes(885);
			if (workingBuffers[1] == null) {
				status.code = 3;
				status.description = "Reading news failed.";
				return result;
			}

			long fileChecksum = computeChecksum(workingBuffers[1]);
			if (!validateHeader(workingBuffers[0], fileChecksum, status)) {
				status.code = 0;
				status.description = "Invalid news file header.";
				return result;
			}

			avNewsFile.CloseFile();
			avNewsFile = null;

			String msNewsFilePath = dirPath.concat("msnews.nws");

			/* Write news to msnews.nws */
			if (!writeMsNews(msNewsFilePath, workingBuffers[0], workingBuffers[1], status)) {
				return result;
			}

			if (!rewriteNewsFile(dirPath, workingBuffers[0],
					workingBuffers[1], status)) {
				return result;
			}

			status.code = 1;
			status.description = "Success.";
			result = true;

		} catch (Exception e) {

			status.code = 0;
			status.description = "Exception: " + e;

		} finally {

			workingBuffers = null;

			if (avNewsFile != null) {

				try {
					avNewsFile.CloseFile();
				} catch (Exception e) {
					status.code = 0;
					status.description = "Exception: " + e;
				}
			}
		}

		return result;
	}

	/**
	 * Writes the header and the news to msnews.nws; on a failed write, status code 2 and false.
	 */
	private boolean writeMsNews(String msNewsFilePath, byte[] header, byte[] news,
			MessengerStatus status) throws Exception {
		FileIO msNewsFileWriter = new FileIO(msNewsFilePath, 2);
		boolean written = msNewsFileWriter.WriteBytes(header)
				&& msNewsFileWriter.WriteBytes(news);
		msNewsFileWriter.CloseFile();
		if (!written) {
			status.code = 2;
			status.description = "Writing file " + msNewsFilePath + " failed.";
		}
		return written;
	}

	/**
	 * <p>
	 * Recreate the `aavnews.nws` file with only the given news entry.
	 * 
	 * <p>
	 * {@code true} - if the input is valid and the list is written or {@code false}
	 * 
	 * @param dirPath
	 *            News file directory path.
	 * @param header
	 *            Header buffer as {@code byte []}.
	 * @param news
	 *            News buffer as {@code byte []}.
	 * @param status
	 *            {@code MessengerStatus} as return type.
	 */
	private boolean rewriteNewsFile(String dirPath, byte[] header,
			byte[] news, MessengerStatus status) {

		boolean result = false;

		if (status == null)
			return result;

		status.code = 1;
		status.description = "Success.";

		if (isBlank(dirPath)) {
			status.code = 4;
			status.description = "Invalid input file path.";
			return result;
		}

		if (header == null || header.length <= 0) {
			status.code = 4;
			status.description = "Invalid input header.";
			return result;
		}

		if (news == null || news.length <= 0) {
			status.code = 4;
			status.description = "Invalid input news.";
			return result;
		}

		String newsListPath = dirPath.concat("aavnews.nws");
		FileIO newsListFileWriter = null;

		try {

			if (FileIO.FileExists(newsListPath)) {
				FileIO.DeleteFile(newsListPath);
			}

			// The list was just deleted, so writeNewsList creates it afresh with only this item.
			// Its outcome reaches the caller through the return value and status.
			if (!writeNewsList(dirPath, header, news, status)) {
				return result;
			}

		} finally {

			if (newsListFileWriter != null) {
				newsListFileWriter.CloseFile();
			}
		}

		result = true;

		return result;
	}
}
