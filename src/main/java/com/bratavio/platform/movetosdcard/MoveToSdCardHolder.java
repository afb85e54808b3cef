/*
 * Declares an empty final class with no members.
 */
package com.bratavio.platform.movetosdcard;

final public class MoveToSdCardHolder {
}
