/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bratavio.java.deviceapi;

public class ApiPlaceholder {

}
