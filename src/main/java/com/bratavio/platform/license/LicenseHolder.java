/*
 * Package-private class with no members, visible only inside the license package.
 */
package com.bratavio.platform.license;

class LicenseHolder {
}
