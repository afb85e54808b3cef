package com.bratavio.sdk.antivirus;

/**
 * Told by ThreatsDb each time a threat entry is stored.
 */
public interface ThreatsObserver {
    void onThreatAdded(ThreatEntry entry);
}
