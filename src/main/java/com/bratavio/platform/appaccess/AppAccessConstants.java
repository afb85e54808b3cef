/*
 * Declares no members, so it holds no constants or behaviour.
 */
package com.bratavio.platform.appaccess;

public final class AppAccessConstants {

}
