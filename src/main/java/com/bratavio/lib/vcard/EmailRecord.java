/*
 * Plain holder for one email address with its type and label text.
 */
package com.bratavio.lib.vcard;

class EmailRecord {
	public String address;
	public String type;
	public String label;
}
