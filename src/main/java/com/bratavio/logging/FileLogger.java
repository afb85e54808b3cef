/*
 * Writes one time-stamped line per writeLog call to a single log file, opening and closing it
 * through FileIO each time.
 */
package com.bratavio.logging;

import com.bratavio.fileio.FileIO;

import java.util.Calendar;

public class FileLogger {
	
	private String logDirectory;

	private String logFileName;

	public FileLogger (String logDirectory, String logFileName) {
		this.logDirectory = logDirectory;
		this.logFileName = logFileName;
	}

	/**
	 * Left-pads with zeros to maxLength characters, e.g. (2, 7) gives "07"; a number already that
	 * long or longer comes back unpadded.
	 */
	private String padNumber (int maxLength, int number) {

		StringBuffer stringBuffer = new StringBuffer ();

		int numberLength = String.valueOf (number).length ();
		int padLength = maxLength - numberLength;

		for (int i = 0; i < padLength; i++) {
			stringBuffer.append ("0");
		}

		stringBuffer.append (number);

		return new String (stringBuffer);
	}

	public void writeLog (String message) {

		StringBuffer logMessage = new StringBuffer ();
		Calendar calendar = Calendar.getInstance ();

		logMessage.append (padNumber (2, calendar.get (Calendar.HOUR_OF_DAY))
				+ ":" + padNumber (2, calendar.get (Calendar.MINUTE)) + ":"
				+ padNumber (2, calendar.get (Calendar.SECOND)) + " ");

		logMessage.append (message + "\r\n");

		FileIO fileIO = null;

		// logDirectory and logFileName are joined with no separator, so the directory must end
		// with one; a failure to open or write is not reported to the caller, and the file is
		// closed whenever it was opened.
		try {

			// Open log file
			fileIO = new FileIO (logDirectory + logFileName, 3);

			// Write log message to log file
			fileIO.WriteBytes (new String (logMessage).getBytes ());
		}
		catch (Exception e) {

		}
		finally {

			// Close file
			if (fileIO != null) {

				fileIO.CloseFile ();
			}
		}

	}
}
