/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.bratavio.platform.utils;

class PlaceholderStub {
}
