/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package com.bratavio.cloud;

public class Placeholder {
}
