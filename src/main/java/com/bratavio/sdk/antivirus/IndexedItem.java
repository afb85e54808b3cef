package com.bratavio.sdk.antivirus;

/*********************************************** 
 * 
 * Auxilliary node class which stores an index to some
 * index sink object. Used for MessageQueue.
 * 
 **********************************************/
public class IndexedItem extends ListNode implements ValueProvider
{
    /**
     * Fixed at construction.
     */
    final MessageQueue owner;
    
    private int index;
    
    public IndexedItem(MessageQueue owner, Object value, int index)
    {
        super(value);
        this.owner=owner;
        this.index=index;
    }
    
    /**
     * Returns the index, not the value held by the node.
     */
    @Override
    public int getValue()
    {
        return index;
    }

}
