/*
 * An empty final class with no fields, constructors or methods declared.
 */
package com.bratavio.sdk.premium;

public final class Placeholder {

}
