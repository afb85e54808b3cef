package com.bratavio.registerapi;

/**
 * Result carrier of the register API: every call that takes one leaves a status code (1 = success,
 * else one of RegisterStatusCode) and a text describing the outcome.
 */
public class RegisterStatus {

	public int iStatusCode;
	public String strDescription;

	public RegisterStatus() {
	}
}
