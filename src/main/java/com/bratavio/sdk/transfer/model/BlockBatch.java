/*
 * Groups a list of block references with a fixed offset and a cursor that callers move through
 * setCursor.
 */
package com.bratavio.sdk.transfer.model;

import java.util.ArrayList;

public class BlockBatch
{
    private final long offset;
    /**
     * Starts at 0 because neither constructor path sets it.
     */
    private long cursor;
    private final ArrayList<BlockRef> blocks;

    public BlockBatch(long offset, ArrayList<BlockRef> blocks)
    {
        this.offset = offset;
        this.blocks = blocks;
    }

    public long getOffset()
    {
        return offset;
    }

    public long getCursor()
    {
        return cursor;
    }

    public void setCursor(long cursor)
    {
        this.cursor = cursor;
    }

    public ArrayList<BlockRef> getBlocks()
    {
        // Hands back the same list the constructor received, so callers' changes to it show up
        // here.
        return blocks;
    }


}
