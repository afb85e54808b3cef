/*
 * Handles switching to an alternate server. One method asks a check link whether the alternate
 * server is up, and another downloads the alternate link's content into a temporary file.
 * getNewServerForSlowResponce runs getDownloadPath, deleteFile and storeFile in that order. Each
 * public method reports failure as false or an empty string instead of throwing.
 */
package com.bratavio.websec;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WSTimeOut {

	private static final String CLASS_LOG_TAG = "WSTimeOut : ";
	private static final int CONNECTION_TIMEOUT = 10000; // 10 sec
	public static final String WS_ALT_FILE_NAME	=	"wsaltcnf.dat";
	/**
	 * Both links are copied from WSWebSec when this class is initialized.
	 */
	public static final String SERVER_LINK = WSWebSec.ucAlternateServer;
	public static final String SERVER_LINK_CHECK = WSWebSec.ucAlternateServerBin;

	private static String DOWNLOAD_FOLDER		= "urlcattemp";

	public static boolean isAlternateSeverAvailable()
	{
		 LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "isAlternateSeverAvailable");
		 boolean bRet = false;
		// wait for 20 minutes
		try{
			// The 20-minute value is 1000 * 60 * 20 = 1,200,000 ms.
			HttpClient2 objHttpClient = new  HttpClient2(true, 1000 * 60 * 20, 3);
			String strResponse = objHttpClient.get(SERVER_LINK_CHECK, "");
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "isAlternateSeverAvailable SERVER_LINK_CHECK= : " + SERVER_LINK_CHECK);
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "isAlternateSeverAvailable responce.getResponse()= : " + strResponse);
			// Only a body of exactly "1" counts as available. A null body throws here and, like
			// any other failure, leaves the result false.
			bRet = strResponse.equals("1");
		}
		catch (Exception e) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "isAlternateSeverAvailable Exception " + e.toString());
		}
		return bRet;
	}
	public static String getNewServerForSlowResponce(Context context)
	{
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"getNewServerForSlowResponce");

		 // On success the result is the download folder, not the path of the downloaded file.
		 String strRet = ""; //If exception occure then return empty string
		 try{
			 String strTempDownloadPath = WSTimeOut.getDownloadPath(context);

			 //Remove if already exist
			 String strTempWS_ALT_FILE_NAME = strTempDownloadPath+WS_ALT_FILE_NAME;
			 // Any old copy is removed before the download. The delete result is not used, so a
			 // failed delete does not stop the download.
			 WSTimeOut.deleteFile(context, strTempWS_ALT_FILE_NAME);

			 //Create file
			 strTempWS_ALT_FILE_NAME = strTempDownloadPath+WS_ALT_FILE_NAME;
			 LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"getNewServerForSlowResponce temp WS_ALT_FILE_NAME = : " + strTempDownloadPath);
			 // The file name is appended without a separator, so the file lands inside the folder
			 // only when the download path ends with one.
			 File objFile = new File(strTempWS_ALT_FILE_NAME);

			 //Now store URL into file.
			 boolean bStored = WSTimeOut.storeFile(context, objFile);
			 if(bStored)
			 {
				 strRet = strTempDownloadPath;
			 }
		 }
		 catch (Exception e) {
			 LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"getNewServerForSlowResponce " + e.toString());
		 }
		return strRet;
	}

	private static String getDownloadPath(Context context)
	{
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"getDownloadPath()");

		String strDownloadPath = "";

		//Get the base dir either external or parent directory of internal
		boolean bIsExternalMediaAvailable = StorageUtils.isExternalStorageMounted();
		// External storage is used when it is mounted, otherwise internal storage, with the same
		// folder name in both cases.
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"getDownloadPath() : isExternalMediaAvailable: " + bIsExternalMediaAvailable);
		//Get the download path
		if(bIsExternalMediaAvailable)
			strDownloadPath = StorageUtils.getExternalChildPath(context, DOWNLOAD_FOLDER);
		else
			strDownloadPath = StorageUtils.getInternalFilePath(context, DOWNLOAD_FOLDER);

		return strDownloadPath;
	}

	public static boolean storeFile(Context context, File file)
	{
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " storeFile: fis" + file);

		boolean bStored = false;
		InputStream fis = null;
		FileOutputStream fos = null;
		try{
			// The download uses a 10-second timeout, unlike the 20-minute availability check.
			HttpClient2 objHttpClient = new HttpClient2(true, CONNECTION_TIMEOUT, 1);
			fis = objHttpClient.getStream(SERVER_LINK, "");
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG+"isAlternateSeverAvailable SERVER_LINK= : " + SERVER_LINK);

			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " storeFile: fis");
			StorageFile objStFile = new StorageFile(file);
			// The cast throws ClassCastException if the storage stream is not a FileOutputStream,
			// and the catch turns that into false.
			fos = (FileOutputStream) objStFile.getOutputStream(context, false);

			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " storeFile: fos");
			StreamUtils.copy(fis, fos);

			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " storeFile: copy done ");
			fis.close();
			fos.close();
			// bStored becomes true only after the copy and both closes succeed. The finally block
			// closes any stream left open when a step throws.
			bStored = true;
		}
		catch (Exception e) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " storeFile: " + e.toString());
		}
		finally {
			try { if (fis != null) fis.close(); } catch (Exception ignored) {}
			try { if (fos != null) fos.close(); } catch (Exception ignored) {}
		}

	  return bStored;
	}

	public static boolean deleteFile(Context context, String strPath)
	{
		boolean bDeleted = false;
		try{
			StorageFile f = new StorageFile(strPath);
			if ( f.exists())
			{
				f.delete(context);
				// True means the file existed and delete threw nothing. A missing file or an
				// exception gives false.
				bDeleted = true;
			}
		}
		catch (Exception e) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + " deleteFile: " + e.toString());
		}
		return bDeleted;
	}
}
