/*
 * One link of a singly linked chain: the value is fixed at construction, while the next link can
 * be reassigned.
 */
package com.bratavio.sdk.webblock;

public class ListNode
{
    private final Object value;
    private ListNode next;

    public ListNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public ListNode getNext() {
        return next;
    }

    public void setNext(ListNode next) {
        this.next = next;
    }
}
