/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.bratavio.platform.securedelete;

public final class SecureDeleteStub
{
}
