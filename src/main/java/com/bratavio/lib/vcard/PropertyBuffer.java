/*
 * Holds one property's parsed text, a single value plus an ordered list of values, with a
 * reference to a ContactVcfHelper.
 */
package com.bratavio.lib.vcard;

import java.util.ArrayList;

class PropertyBuffer {
    private String value;
    private ArrayList<String> values;
    final ContactVcfHelper engine;

    PropertyBuffer(ContactVcfHelper engine) {
    	this.engine = engine;
    	
		values = new ArrayList<String>();            	
    }

    public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	/**
	 * getValues returns this same list, so values added here are seen through it.
	 */
	public void addValue(String v) {
		this.values.add(v);
	}
}
