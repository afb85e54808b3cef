/*
 * Static helpers for MD5 hashing of strings and files, flag tests, ZIP-signature checks and a
 * shared append-only log file. initLog must run before writeLog: it sets the static writer fields,
 * and writeLog writes through them under a class-level lock. Each log line holds a timestamp, the
 * thread id and the text, is flushed at once and is echoed to standard output. closeLog closes the
 * buffered writer but leaves the static fields set.
 */
package com.bratavio.cloudscan;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Logger
{	
	public static FileWriter logWriter = null;
	public static File logFile = null;
	public static BufferedWriter logBuffer = null;
	
	public static String md5(String strToDigest)
	{
		String strHashVal = null;
		StringBuffer sbHashBuffer = new StringBuffer("");

		if(strToDigest != null) 
		{
			try 
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				// Uses the platform default charset, so non-ASCII input can hash differently on
				// different platforms.
				messageDigest.update(strToDigest.getBytes(), 0, strToDigest.getBytes().length);
				byte[] sha1hash = messageDigest.digest();
				for (int i = 0; i < sha1hash.length; i++)
				{
					// Adding 0x100 forces three hex digits and substring(1) drops the leading one;
					// for example, byte 0x0a gives 0x10a, then "10a", then "0a".
					sbHashBuffer.append(Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1));
				}
				strHashVal = new String(sbHashBuffer);
			}
			catch(Exception e)
			{}
		}

		// Null when the input is null or hashing throws.
		return strHashVal;
	}
	
	public static boolean fillFileHash(String strFilePath, ExtendedAppInfo filledExtndAppInfoObj)
	{		
		boolean bFillStatus = false;
		StringBuffer sbHashBuffer = new StringBuffer("");
		FileInputStream fis = null;
		File flObj;
		int nBytesRead;
		byte[] bInp = new byte[4096];

		if(strFilePath != null) 
		{
			try
			{
				flObj = new File(strFilePath);

				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				
				fis = new FileInputStream(flObj);

				while(true)
				{
					// Streams the file in 4096-byte chunks, so large files are never held in
					// memory whole.
					nBytesRead = fis.read(bInp);
					if(nBytesRead == -1)
						break;
					
					messageDigest.update(bInp, 0, nBytesRead);
				}				

				byte[] sha1hash = messageDigest.digest();
				for (int i = 0; i < sha1hash.length; i++)
				{
					sbHashBuffer.append(Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1));
				}
			}
			catch(Exception e)
			{
				// On any failure the target object is left untouched and false is returned.
				return bFillStatus;
			}
			finally
			{
				if(fis != null)
				{
					try
					{ fis.close(); } catch(IOException e)
					{}
				}
			}

			// Reached only after a complete read, with the stream already closed by the finally
			// block.
			filledExtndAppInfoObj.fileLength = flObj.length();
			filledExtndAppInfoObj.md5Hash = new String(sbHashBuffer);
			bFillStatus = true;
		}

		return bFillStatus;
	}
	
	public static boolean hasFlag(NetworkSettings nwSettingsObj, short nFlag)
	{
		// True if any bit of the flag is set in the mode; for example, mode 0x05 with flag 0x04
		// gives true.
		if((nwSettingsObj.getMode() & nFlag) != 0)
			return true;
		else
			return false;
	}
	
	public static boolean isZipFile(String strFilePath)
	{
		byte[] bCompareBuffer = new byte[]{0x50, 0x4B, 0x03, 0x04};
		byte[] bFileReadBuffer = new byte[4];
		boolean bRetStatus = false;
		BufferedInputStream bis = null;
		
		try
		{
			bis = new BufferedInputStream(new FileInputStream(strFilePath));
			
			// A file shorter than four bytes leaves zeros in the buffer, so the comparison fails
			// and the result is false.
			bis.read(bFileReadBuffer, 0, 4);
			
			if(Arrays.equals(bCompareBuffer, bFileReadBuffer))
				bRetStatus = true;
		}
		catch(Exception e)
		{}
		finally
	    {	 
			if(bis != null)
			{
				try
				{ bis.close(); }catch(IOException e)
				{}
			}	     
		}
		
		return bRetStatus;
	}
	
	public static  void initLog(Context _context)
	{		
		try
		{
		    File filePath;
			
		       String filedir = _context.getFilesDir().getParent();
		       
		       // The log sits in the parent of the app's files directory.
		       filePath=new File(filedir+File.separator+"cloudscanapi.log");
		
		    logFile = filePath;
		}
		catch(Exception _exp)
		{
			System.out.println("Error in log file creation.");
			_exp.printStackTrace();
			// Turns off debug logging so later calls do not try to use a log file that was never
			// set.
			DebugFlags.debugEnabled = false;
			return;
		}
		 
		try {
			//if file doesnt exists, then create it
			if(logFile.exists() == false)
			{
				logFile.createNewFile();
			}
			
			// Opens in append mode, so each initLog keeps earlier log content.
			logWriter = new FileWriter(logFile.getAbsoluteFile(), true);
			logBuffer = new BufferedWriter(logWriter);
		} catch (Exception e)
		{
			System.out.println("E2" + e.getMessage());
		}
	}
	
	public static void closeLog()
	{
		if(logBuffer != null)
		{
			try {
				logBuffer.close();
			} catch (IOException _ioexp) {
				return;
			}
		}
	}
	
	public static void writeLog(String text) throws IOException
	{
		String strLog;
		try
		{
			 	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 	Date date = new Date();
			 	
			 	strLog = dateFormat.format(date) + "\t"; // Time  
			 	strLog = strLog + "[" + Thread.currentThread().getId() + "]" + "\t"; // [T-ID]
				 
			 	strLog = strLog + text;
			 	
			 	synchronized(Logger.class)
			 	{
			 		// The class lock keeps lines from different threads apart, and the flush
			 		// writes each line out immediately.
			 		logBuffer.write(strLog);
			 		logBuffer.write("\n");
			 		logBuffer.flush();
			 	}
			 	
			 	System.out.println("Cloud Log : " + text);
		}
		 catch (Exception _expLogWrite)
		 {
		 	// If initLog never ran, or closeLog has already closed the buffer, the failure lands
		 	// here and only a console message is printed.
		 	System.out.println("E2" + _expLogWrite.getMessage());
		 }
	}
	
}
