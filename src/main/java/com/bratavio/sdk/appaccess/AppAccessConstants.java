/*
 * Empty final class in the app access package; it declares no members.
 */
package com.bratavio.sdk.appaccess;

public final class AppAccessConstants {
}
