package com.bratavio.lib.logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class that provides methods to write multiple types of log messages.
 */
public class LogHelper {

	/**
	 * Method to write complete log messages
	 */
	public static void log(final String tag, final int logType, final String message) {
		LogWriter tileLogger = LogWriter.getInstance();
		// Formatting is skipped entirely when neither output is enabled.
		if (tileLogger.getLogcatEnabled() || tileLogger.getFileEnabled()) {
			try {
				String line = LogHelper.formatMessage(tag, logType, message);
				// formatMessage returns "" for a disabled type, and this check drops it.
				if (line != null && !line.trim().equals(""))
					tileLogger.writeLog(line);
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Method to write exception tracking to Log
	 */
	public static void logException(final String tag, final int logType,
			final String message, final Throwable ex) {
		LogWriter tileLogger = LogWriter.getInstance();
		if (tileLogger.getLogcatEnabled() || tileLogger.getFileEnabled()) {
			try {
				// A null ex is written as "null", so the message is kept.
				final String output = message + " [" + ex + "]";
				String line = LogHelper.formatMessage(tag, logType, output);
				if (line != null && !line.trim().equals(""))
					tileLogger.writeLog(line);
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Writes the message with the exception, as logException.
	 */
	public static void log(final String tag, final int logType, final String message, final Throwable ex) {
		logException(tag, logType, message, ex);
	}

	/**
	 * Method to write Stack Trace to Log
	 */
	public static void logWithTrace(final String tag, final int logType,
			final String message, final Throwable ex, final boolean logStackTrace) {
		LogWriter tileLogger = LogWriter.getInstance();
		if (tileLogger.getLogcatEnabled() || tileLogger.getFileEnabled()) {
			try {
				// A null message is written as "null", so the line is kept.
				final StringBuilder output = new StringBuilder(String.valueOf(message));
				output.append(" ").append("[").append(ex).append("]");
				if (logStackTrace)
					output.append("\n").append(Log.getStackTraceString(ex));
				String line = LogHelper.formatMessage(tag, logType, output.toString());
				if (line != null && !line.trim().equals(""))
					tileLogger.writeLog(line);
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Returns a formatted message based on the message type
	 * if the message type is allowed to be logged.
	 */
	private static String formatMessage(final String tag, final int logType, final String output) {
		String line = "";
		try {
			// Types 1 to 5 map to D, P, I, W and E. Any other value is logged as [O], ignoring the
			// filters.
			switch (logType) {
			case 1:
				if (LogWriter.debugEnabled)
					line = LogHelper.buildLine(tag, "[D]", output);
				break;
			case 2:
				if (LogWriter.profileEnabled)
					line = LogHelper.buildLine(tag, "[P]", output);
				break;
			case 3:
				if (LogWriter.infoEnabled)
					line = LogHelper.buildLine(tag, "[I]", output);
				break;
			case 4:
				if (LogWriter.warnEnabled)
					line = LogHelper.buildLine(tag, "[W]", output);
				break;
			case 5:
				if (LogWriter.errorEnabled)
					line = LogHelper.buildLine(tag, "[E]", output);
				break;
			default:
				// log it by default if the log message type is unknown
				line = LogHelper.buildLine(tag, "[O]", output);
				break;
			}
		} catch (Exception ex) {
		}
		return line;
	}

	/**
	 * Method to create the log message
	 */
	protected static String buildLine(final String tag, final String prefix, final String output) {
		StringBuilder sb = new StringBuilder("");

		try {
			// HH is the 24-hour clock, so 13:05 prints as 13:05.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");

			// This produces "[time] [tag] [I] message", with a single space before the text.
			sb.append("[").append(sdf.format(new Date(System.currentTimeMillis()))).append("] [")
					.append(tag).append("] ").append(prefix).append(" ").append(output);
		} catch (final Exception ex) {
			// do nothing
		}

		return sb.toString();
	}
}
