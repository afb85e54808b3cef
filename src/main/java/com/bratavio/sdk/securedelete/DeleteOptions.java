package com.bratavio.sdk.securedelete;

/**
 * Used for configuring security delete operation. This class is used with
 * {@link SecureDeleteEngine#setOptions(DeleteOptions)}
 *
 */

public class DeleteOptions {

    private int blockSize;
    int flags;

    DeleteOptions() {
        this.blockSize = 256;
        this.flags = 0;
    }

    /**
     * Get the flags set for deletion operation.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return the block size
     */
    public int getBlockSize() {
        return blockSize;
    }

    public boolean hasFlag(int flag) {
        return (this.flags & flag) == flag;
    }
}
