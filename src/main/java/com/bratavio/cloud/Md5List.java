/*
 * Holder for a list of MD5 strings; the list starts null.
 */
package com.bratavio.cloud;

import java.util.ArrayList;

public class Md5List {
	public ArrayList<String> items = null;

	public Md5List() {

	}

}
