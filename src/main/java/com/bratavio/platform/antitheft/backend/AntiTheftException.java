package com.bratavio.platform.antitheft.backend;

/**
 * Checked failure of anti-theft data handling, such as malformed hex text in RsaUtils.
 */
public class AntiTheftException extends Exception {

	private static final long serialVersionUID = 1L;

	public AntiTheftException(String message) {
		super(message);
	}
}
