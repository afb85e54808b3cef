/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratavio.platform.news.newsdelivery;

class NewsMarker {}
