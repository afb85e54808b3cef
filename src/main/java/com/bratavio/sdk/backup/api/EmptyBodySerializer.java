/*
 * Serializes any object to an empty string, for requests that have no body.
 */
package com.bratavio.sdk.backup.api;

public class EmptyBodySerializer extends ResponseBase{

	@Override
	public String serialize(Object objectToSerialize) {

		return "";
	}

}
