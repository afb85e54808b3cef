/*
 * Plain holder for one web address with its type and label text.
 */
package com.bratavio.lib.vcard;

class UrlRecord {
	public String url;
	public String type;
	public String label;
}
