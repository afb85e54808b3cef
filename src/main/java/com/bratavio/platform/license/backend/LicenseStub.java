/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.bratavio.platform.license.backend;

class LicenseStub
{
}
