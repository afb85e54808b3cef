/*
 * A mutable pair of name and value strings, both starting as empty strings rather than null.
 */
package com.bratavio.java.antitheft;

public class ATCommandInfo {

	private String name = "";
	private String value = "";

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
