/*
 * Declares one method, getValue, returning an int; implementers decide its meaning.
 */
package com.bratavio.sdk.antivirus;

interface ValueProvider {
	int getValue();
}
