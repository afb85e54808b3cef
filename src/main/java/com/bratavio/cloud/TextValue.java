package com.bratavio.cloud;

/**
 * A mutable holder for a String value
 */
public final class TextValue {
	public String text = null;
}
