package com.bratavio.sdk.callblocker.wappush;

/**
 * Exception to indicate that URL could not be parsed.
 */
public class WapPushParseException extends Exception {
}
