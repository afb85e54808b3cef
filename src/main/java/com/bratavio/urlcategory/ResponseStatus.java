package com.bratavio.urlcategory;

/**
 * An operation handed to UrlCatEngine.performOperation: the action id in code, the alternate server
 * address in message and whether it is the primary server in success (see WebCat).
 */
public class ResponseStatus {
	public int code;
	public boolean success;
	public String message;
}
