/*
 * Empty package-private class with no fields or methods.
 */
package com.bratavio.java.bus;

class Marker {
}
