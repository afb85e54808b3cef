/*
 * Final class with no fields, constructors or methods of its own.
 */
package com.bratavio.platform.broadcast;

public final class BroadcastBase {
}
