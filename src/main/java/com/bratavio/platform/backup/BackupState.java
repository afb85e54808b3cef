/*
 * Names the backup, restore and delete states, including RDM, automatic and background variants.
 */
package com.bratavio.platform.backup;

public enum BackupState {
    STATE_IDLE,
    STATE_BACKUP,
    STATE_RESTORE,
    STATE_DELETE,
    STATE_AUTO_BACKUP,
    STATE_RDM_BACKUP,
    STATE_BACKGROUND_BACKUP,
    STATE_RDM_RESTORE,
    STATE_RDM_DELETE
}
