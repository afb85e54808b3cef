/*
 * Gives a synchronized FIFO queue of objects built from ListNode links, where setValue appends at
 * the tail and getValue removes the oldest value.
 */
package com.bratavio.sdk.webblock;

// Circular linked queue with a sentinel head node; empty when head and tail coincide.
public class BaseQueue implements ValueHolder
{
    private final ListNode head;
    private ListNode tail;

    BaseQueue() {
        head = tail = new ListNode(null);
        head.setNext(tail);
    }

    public synchronized boolean isEmpty() {
        return (head == tail);
    }

    @Override
    public synchronized void setValue(Object value)
    {
        ListNode newTailNode = new ListNode(value);
        newTailNode.setNext(head);

        tail.setNext(newTailNode);
        tail = newTailNode;
    }

    @Override
    public synchronized Object getValue()
    {
        // On an empty queue this is the sentinel, so null comes back and the links stay unchanged.
        ListNode currHeadNode = head.getNext();

        head.setNext(currHeadNode.getNext());
        if (head.getNext() == head) {
            tail = head;
        }

        return currHeadNode.getValue();
    }
}
