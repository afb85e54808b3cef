/*
 * Wraps one int, starting at 0, behind a getter and setter.
 */
package com.bratavio.cloudscan;

public class IndexHolder {
	private int index = 0;

	public void setIndex (int index) {
		this.index = index;
	}

	public int getIndex () {
		return index;
	}
}
