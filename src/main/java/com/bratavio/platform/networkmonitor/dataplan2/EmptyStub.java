/*
 * Declares a package-private class that has no members.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

class EmptyStub {
}
