/*
 * Holds one untyped value that callers set and read back.
 */
package com.bratavio.sdk.webblock;

public interface ValueHolder {

	void setValue(Object object);
	Object getValue();
	
}
