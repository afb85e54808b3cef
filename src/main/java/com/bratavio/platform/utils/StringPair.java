package com.bratavio.platform.utils;

/** 
 * Simple class to allow two strings passed as one.
 *  
 */
public class StringPair {

	/**
	 * Both values stay null until their setters are called.
	 */
	private String first;
	
	private String second;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
	
}
