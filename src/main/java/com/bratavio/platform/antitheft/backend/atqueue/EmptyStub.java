/*
 * Declares an empty package-private class with no members.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

class EmptyStub {

}
