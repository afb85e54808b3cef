/*
 * Plain holder for an address split into street, city and country text.
 */
package com.bratavio.lib.vcard;

class AddressRecord {
	public String street;
	public String city;
	public String country;
}
