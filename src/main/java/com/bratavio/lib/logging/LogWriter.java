package com.bratavio.lib.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bratavio.lib.background.SharedBackgroundHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Class that handles the actual writing to the file and logcat.
 * It acts as a singleton.
 */
public class LogWriter {
	/**
	 * Created on first use in getInstance.
	 */
	private static LogWriter instance = null;

	/** Flag indicating that the logger has been configured for writing. */
	private boolean configured;

	private Context context;

	/** Flag indicating whether the LogCat output is enabled. */
	private boolean logcatEnabled;
	/** Flag indicating whether writing to file is enabled. */
	private boolean fileEnabled;

	/** The log file name. */
	String logFileName;
	/** The backup log file name. */
	String backupFileName;
	/** Log directory. */
	String logDirectory;

	/** Maximum allowed log file size. */
	long maxFileSize;
	/** Log message tag to look for in LogCat. */
	private String logTag;

	private Handler handler;
	/**
	 * These are static so LogHelper can filter by type directly. They start enabled and configure
	 * overwrites them.
	 */
	static boolean debugEnabled = true;
	static boolean profileEnabled = true;
	static boolean infoEnabled = true;
	static boolean warnEnabled = true;
	static boolean errorEnabled = true;

	private LogWriter() {
	}

	/**
	 * Static method to return the instance of the class
	 */
	public static LogWriter getInstance() {
		try {
			if (instance == null)
				instance = new LogWriter();
		} catch (Exception ex) {
		}

		return instance;
	}

	/**
	 * Configures logging facility.
	 * @param context application context
	 * @param config logging configuration
	 */
	public void configure(final Context context, final LogConfig config) {
		this.context = context;
		this.logcatEnabled = config.logcatEnabled;
		this.fileEnabled = config.fileEnabled;
		// For example, baseName "app" gives "app.log" and "app.bak". A null baseName gives
		// "null.log".
		this.logFileName = config.baseName + "." + "log";
		this.logTag = config.tag;
		this.backupFileName = config.baseName + "." + "bak";
		this.maxFileSize = config.maxFileSize;

		// fall back to the default directory if none is configured
		if (config.directory == null
				|| config.directory.trim().equals(""))
			logDirectory = getDefaultDirectory(context);
		else
			logDirectory = config.directory;

		// logged message type filters
		LogWriter.debugEnabled = config.debugEnabled;
		LogWriter.profileEnabled = config.profileEnabled;
		LogWriter.infoEnabled = config.infoEnabled;
		LogWriter.warnEnabled = config.warnEnabled;
		LogWriter.errorEnabled = config.errorEnabled;

		// since we now have all the necessary data, set the initialization flag
		this.configured = true;
	}

	public void setFileEnabled(final boolean flag) {
		this.fileEnabled = flag;
	}

	public boolean getFileEnabled() {
		return this.fileEnabled;
	}

	public boolean getLogcatEnabled() {
		return logcatEnabled;
	}

	/**
	 * Passes the log line to the asynchronous writer.
	 */
	public void writeAsync(final String line) {
		// The handler is created lazily on the shared background looper, so file writes run off
		// the caller's thread.
		if (handler == null) {
			handler = new LogHandler(this,
					SharedBackgroundHandler.getInstance().getLooper());
		}
		Message msg = handler.obtainMessage();
		msg.obj = line;
		handler.sendMessage(msg);
	}

	private static final String getDefaultDirectory(final Context context) {
		// The result is the parent of the files directory plus "log". It is used when no directory
		// is configured.
		String path = context.getFilesDir().getParent();
		// make sure the path ends with the file separator character
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		// the final path is inside the application's data directory
		// (may not be visible!)
		path += "log";
		return path;
	}

	/**
	 * Once the file reaches maxFileSize, it becomes the backup and replaces any earlier backup, so
	 * at most two files exist. With maxFileSize 0, every write to an existing file rotates it.
	 */
	final void appendLine(final String line, final String logFileName, final String backupFileName,
			final String logDir, final long maxFileSize) {
		FileOutputStream out = null;
		OutputStreamWriter writer = null;

		try {
			File f = new File(logDir, logFileName);
			if (!f.exists())
				createLogFile(logFileName, logDir);
			else {
				if (f.length() >= maxFileSize) {
					// make backup
					File backup = new File(logDir, backupFileName);
					if (backup.exists()) {
						backup.delete();
					}
					backup.createNewFile();
					f.renameTo(backup);
					// create the new empty log file
					createLogFile(logFileName, logDir);
				}
			}

			// f still names the log path, so after rotation this appends to the fresh, empty file.
			out = new FileOutputStream(f, true);
			writer = new OutputStreamWriter(out);

			// Append text
			writer.write(line + "\n");
			writer.flush();
		} catch (final Exception ex) {
			// do nothing
		} finally {
			// Either stream may still be null here; the empty catches absorb that.
			try {
				writer.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	private void createLogFile(final String logFileName, final String logDir) {
		try {
			File dir = new File(logDir);
			if (!dir.exists()) {
				// Missing parent directories are created, since the configured directory may not
				// exist yet.
				dir.mkdirs();
			}
			File logFile = new File(logDir, logFileName);
			logFile.createNewFile();
		} catch (final Exception ex) {
			// do nothing
		}
	}

	/**
	 * Method to write the message to the log
	 */
	public void writeLog(final String message) {
		// LogCat output works before configure has run; file output requires it.
		if (logcatEnabled)
			Log.i(logTag, message);

		if (configured == true && fileEnabled)
			writeAsync(message);
	}
}
