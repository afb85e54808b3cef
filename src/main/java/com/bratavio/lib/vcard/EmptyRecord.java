/*
 * Declares a package-private class with no fields or methods at all.
 */
package com.bratavio.lib.vcard;

class EmptyRecord {
}
