/*
 * Holds five integer scale values, all starting at 1, and a long stamp starting at 0, each with a
 * plain getter and setter, alongside a final reference to a MoveDataManager parent.
 */
package com.bratavio.platform.movetosdcard.backend;

public class MoveCounters
{
    final MoveDataManager parent;
    private int scaleX;
    private int scaleY;
    private int scaleZ;
    private int scaleW;
    private int scaleV;
    /**
     * Starts at 0; nothing in this class reads it except getStamp().
     */
    private long stamp;

    public MoveCounters(MoveDataManager manager)
    {
        super();
        parent = manager;
        scaleX = 1;
        scaleY = 1;
        scaleZ = 1;
        scaleW = 1;
        scaleV = 1;
        stamp = 0;
    }

    public long getStamp()
    {
        return stamp;
    }

    public void setStamp(long value)
    {
        stamp = value;
    }

    public int getScaleX()
    {
        return scaleX;
    }

    public void setScaleX(int value)
    {
        scaleX = value;
    }

    public int getScaleY()
    {
        return scaleY;
    }

    public void setScaleY(int value)
    {
        scaleY = value;
    }

    public int getScaleZ()
    {
        return scaleZ;
    }

    public void setScaleZ(int value)
    {
        scaleZ = value;
    }

    public int getScaleW()
    {
        return scaleW;
    }

    public void setScaleW(int value)
    {
        scaleW = value;
    }

    public int getScaleV()
    {
        return scaleV;
    }

    public void setScaleV(int value)
    {
        scaleV = value;
    }

    /**
     * Returns 1 only while all five scales are still exactly 1. A different value in any one of
     * them, such as scaleZ set to 0 or 2, gives -1.
     */
    public int orderSign()
    {
        if(scaleX == 1 && scaleY == 1 && scaleZ == 1 && scaleW == 1 && scaleV == 1)
            return 1;

        return -1;
    }
}
