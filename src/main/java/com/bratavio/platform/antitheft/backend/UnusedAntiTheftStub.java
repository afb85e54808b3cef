/*
 * Declares an empty package-private class that has no members.
 */
package com.bratavio.platform.antitheft.backend;

class UnusedAntiTheftStub {
}
