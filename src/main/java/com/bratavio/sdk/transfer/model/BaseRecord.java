/*
 * Plain data holder for an id given at construction plus a mutable count and enabled flag that
 * subclasses can reach directly.
 */
package com.bratavio.sdk.transfer.model;

public class BaseRecord
{

    private int baseId;
    protected int count;
    protected boolean enabled;

    public BaseRecord(int baseId)
    {
        this.baseId = baseId;
    }

    /**
     * With this constructor baseId stays 0, and no setter can change it later.
     */
    public BaseRecord()
    {
        // Default constructor
    }

    public int getBaseId() {
        return baseId;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
