/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratavio.sdk.callblock.contacts;

class EmptyHolder
{
}
