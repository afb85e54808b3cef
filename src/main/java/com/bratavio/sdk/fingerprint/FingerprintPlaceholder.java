/*
 * Empty final class with no members or behavior.
 */
package com.bratavio.sdk.fingerprint;

public final class FingerprintPlaceholder {

}
