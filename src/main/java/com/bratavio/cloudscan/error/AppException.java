package com.bratavio.cloudscan.error;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AppException extends Exception {
	private String tag;
	private String text;
	private String detail;
	private int code;
	private String stackTrace;

	/**
	 * A null cause leaves the stored trace empty instead of null.
	 */
	public AppException(String tag, String text, String detail, int code,
			Exception e) {
		this.tag = tag;
		this.text = text;
		this.detail = detail;
		this.code = code;
		if (e != null) {
			stackTrace = stackTraceToString(e);
		} else {
			stackTrace = "";
		}
	}

	public String getTag() {
		return tag;
	}

	public String getText() {
		return text;
	}

	public String getDetail() {
		return detail;
	}

	public int getCode() {
		return code;
	}

	/**
	 * StringWriter never fails on close, but close() declares IOException, so that case falls back
	 * to an empty string.
	 */
	public static String stackTraceToString(Throwable e) {
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String stackTrace = writer.toString();
			printWriter.close();
			writer.close();
			return stackTrace;
		} catch (IOException ex) {
			return "";
		}
	}

	/**
	 * Layout is "tag: text", newline, detail, newline, trace; with no cause the result ends in a
	 * newline.
	 */
	public String toString() {
		return getTag() + ": " + getText() + "\n" + getDetail() + "\n"
				+ stackTrace;
	}
}
