package com.bratavio.lib.logging;

/**
 * Represents a configuration for the logging facility.
 */
public class LogConfig {
	/** Log directory path */
	public String directory;
	/** Log tag used for writing LogCat */
	public String tag;
	/** Is LogCat enabled */
	public boolean logcatEnabled;
	/** Is File Logging enabled */
	public boolean fileEnabled;
	/** Logging message file name without extension */
	public String baseName;
	/** Max allowed log file size */
	public long maxFileSize;

	/**
	 * All types default to enabled, matching the LogWriter defaults; configure copies these flags
	 * over.
	 */
	public boolean debugEnabled = true;
	public boolean profileEnabled = true;
	public boolean infoEnabled = true;
	public boolean warnEnabled = true;
	public boolean errorEnabled = true;
}
