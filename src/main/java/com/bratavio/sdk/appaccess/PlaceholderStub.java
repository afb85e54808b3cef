/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.bratavio.sdk.appaccess;

class PlaceholderStub {
}
