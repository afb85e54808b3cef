/*
 * Defines a package-private class with no fields, whose constructor does nothing.
 */
package com.bratavio.urlcategory;

class CacheEntryStub {

	CacheEntryStub() {

	}

}
