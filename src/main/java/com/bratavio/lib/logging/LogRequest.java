package com.bratavio.lib.logging;

/**
 * Defines a log request.
 */
class LogRequest {
	/**
	 * The tag this request is logged under, next to its own configuration below.
	 */
	public String tag;
	/** Log config info */
	public LogConfig config;
}
