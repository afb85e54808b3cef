/*
 * A package-private class with no fields or methods.
 */
package com.bratavio.platform.contactsearch;

class UninstallRequest {
}
