package com.bratavio.platform.alerts;

/**
 * Data type selected by a remote (RDM) backup, restore or delete request. The server sends the
 * ordinal; ALL selects every type.
 */
enum PermissionGroup {
    ALL,
    CONTACTS,
    CALENDAR,
    SMS,
    PICTURES,
    MUSIC,
    VIDEOS
}
