/*
 * Holds the vault's raw key and its file paths as public fields, with a toString that masks the
 * key.
 */
package com.bratavio.sdk.documentvault;

public class DocumentVaultConfig {
     public String rawKey;
     public String vaultFilePath;
     public String shareFilePath;
     public String restoreFilePath;

    @Override
    public String toString() {
        // A non-null rawKey prints as **** so the key text itself never reaches a log line.
        return "DocumentVaultConfig{" +
                ", rawKey='" + (rawKey == null ? null : "****") + '\'' +
                ", vaultFilePath='" + vaultFilePath + '\'' +
                ", shareFilePath='" + shareFilePath + '\'' +
                ", restoreFilePath='" + restoreFilePath + '\'' +
                '}';
    }
}
