/*
 * Final class that declares no fields, constructors or methods.
 */
package com.bratavio.platform.documentvault;

public final class DocumentVaultHolder {
}
