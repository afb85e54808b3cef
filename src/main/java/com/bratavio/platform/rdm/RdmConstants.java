package com.bratavio.platform.rdm;

/**
 * Declares no members and, being final, cannot be subclassed.
 */
public final class RdmConstants {
}
