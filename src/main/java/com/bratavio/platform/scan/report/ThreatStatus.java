/*
 * Threat outcomes; reports send the ordinal, so the order matters.
 */
package com.bratavio.platform.scan.report;

enum ThreatStatus {
    REPAIRED, DELETED, SKIPPED, QUARANTINED, APP_REMOVED, APP_SKIPPED, REPAIR_FAILED, DELETE_FAILED, NONE;
}
