/*
 * Declares an empty final class with no fields or methods.
 */
package com.bratavio.platform.callblockui;

public final class CallBlockMiscRes {
}
