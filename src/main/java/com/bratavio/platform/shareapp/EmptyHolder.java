/*
 * Declares an empty final class with no fields or methods.
 */
package com.bratavio.platform.shareapp;

public final class EmptyHolder {

}
