/*
 * Declares an empty final class with no fields or methods.
 */
package com.bratavio.platform.news;

public final class NewsStub {
}
