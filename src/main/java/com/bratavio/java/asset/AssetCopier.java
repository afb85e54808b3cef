package com.bratavio.java.asset;

import android.content.res.AssetManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings2.LookupKeys;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies every file of one asset folder into the LookupKeys.DEFAULT_KEY directory and reads
 * checksummed files back from there.
 */
public class AssetCopier {

	public static boolean copyAssets()
	{

		AssetManager assetManager =
				ApplicationManager.getInstance().getContext().getAssets();
		if(assetManager == null) {
			return false;
		}
		String assetContainer = 
				AesEncryptor.decodeString("E69880E6A480E6B080E69480E78C80");
		if(assetContainer == null) {
			return  false;
		}

		String[] fileList = null;
		try {
			fileList = assetManager.list(assetContainer);
		} catch (IOException ignore) {
			return false;
		}

		// An empty or missing asset listing counts as failure, so the target directory is only
		// created when there is something to copy.
		if((fileList != null) && fileList.length > 0) {
			File assetHome = new File(LookupKeys.DEFAULT_KEY);
			if(!assetHome.exists()) {
				// mkdir creates a single level, so the parent of DEFAULT_KEY must already exist.
				assetHome.mkdir();
			}
		} else {
			return  false;
		}

		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		boolean result = false;

		for(int index = 0 ; index < fileList.length ; index++) {
			try {
				inputStream = assetManager.open(assetContainer + File.separator + fileList[index]);
				// The target path is a plain concatenation, so DEFAULT_KEY must end with a
				// separator.
				outputStream = new FileOutputStream(LookupKeys.DEFAULT_KEY + fileList[index]);

				copyStream(inputStream, outputStream);
				outputStream.flush();
				
			}catch (Exception ignore) {
				// The first failed file ends the copy with false; files copied before it stay on
				// disk.
				return result;
				}
			
			finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException ignore) {
					return result;
				}
			}
		}
		result = true;
		
		
		return result;
	}

	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];

		int read = 0;

		while((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
	}

	public static byte[] readVerifiedFile(String filename)
	{
		byte[] fileContent = null;
		if ((filename == null) || (isBlank(filename))) {
			return fileContent;
		}

		FileInputStream fis = null;
		DataInputStream dataInputStream = null;

		long contentChecksum = 0L;

		try {
			// Expected layout: a UTF header matching the decoded tag, a second UTF string that is
			// skipped, a long checksum, then the content.
			fis = new FileInputStream(LookupKeys.DEFAULT_KEY + filename);
			dataInputStream = new DataInputStream(fis);

			String magicHeader = 
					dataInputStream.readUTF();
			if(!AesEncryptor.decodeString("E4B480E58C80E48480E49C80").equals(magicHeader)) {
				return fileContent;
			}

			dataInputStream.readUTF();
			
			long checksum = dataInputStream.readLong();

			// After the header fields, available() gives the remaining bytes, which are taken as
			// the content.
			fileContent = new byte[fis.available()];
			dataInputStream.read(fileContent);

			contentChecksum = computeChecksum(fileContent);

			if (checksum != contentChecksum) {
				fileContent = null;
			}
		}
		catch (FileNotFoundException fnf)
		{
			LogHelper.logException("GENERAL", 5, " ", fnf);
		}
		catch (IOException ioe)
		{
			LogHelper.logException("GENERAL", 5, " ", ioe);
		}
		finally
		{
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				LogHelper.logException("GENERAL", 5, " ", e);
				return null;
			}

		}

		return fileContent;
	}

	/**
	 * Signed sum where every byte counts twice except the last; {1, 2, 3} gives 1 + 3 + 5 = 9.
	 * Empty content gives 0.
	 */
	private static long computeChecksum(byte[] content) {
		long checksum = 0L;
		if(content != null && content.length > 0) {
			for(int x = 0; x < content.length; x++) {
				if(x == 0) {
					checksum += content[x];
				} else {
					checksum += (content[x] + content[x-1]);
				}
			}
		}
		return checksum;
	}

	/**
	 * Throws on null, so callers check for null first.
	 */
	private static boolean isBlank(String input) {
		return input.trim().length() == 0 ? true : false;
	}
	
	public static boolean isCached()
	{
		String result = 
				AesEncryptor.decodeString("E6B480E78C80E68480E78C80E2B880E69080E68480E79080");
		if(result == null) {
			return false;
		}
		
		File file = new File(LookupKeys.DEFAULT_KEY + result);
		return file.exists();
	}
}
