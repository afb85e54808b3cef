package com.bratavio.sdk.transfer.model;

/**
 * Immutable reference to one block: its index among blockCount blocks and its size. Values are
 * stored as given, so callers keep index within count.
 */
public class BlockRef
{
    private final int blockIndex;
    private final int blockCount;
    private final long blockSize;

    public BlockRef(int blockIndex, int blockCount, long blockSize)
    {
        this.blockIndex = blockIndex;
        this.blockCount = blockCount;
        this.blockSize = blockSize;
    }

    //method to get block index

    public int getBlockIndex()
    {
        return blockIndex;
    }

    //method to get block count
    public int getBlockCount()
    {
        return blockCount;
    }

    //method to get block size
    public long getBlockSize()
    {
        return blockSize;
    }

}
