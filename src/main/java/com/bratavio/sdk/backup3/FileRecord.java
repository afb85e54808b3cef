/*
 * One file reported during a restore scan, with owner, size and flags; path and state stay
 * mutable.
 */
package com.bratavio.sdk.backup3;

class FileRecord
{
    final MediaRestore owner;
    final int backupType;
    String path;
    final long size;
    int state;
    final int flags;

    public FileRecord(MediaRestore namespace, int type, String aPath, long bytes, int aState, int aFlags)
    {
        owner = namespace;
        backupType = type;
        path = aPath;
        size = bytes;
        // RestoreEventListener passes its location here as state and its own backup type as flags.
        state = aState;
        flags = aFlags;
    }
}
