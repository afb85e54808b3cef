/*
 * Singly linked node holding an Object value and a next link that stays null until setNext is
 * called.
 */
package com.bratavio.sdk.antivirus;

/**
 * Linked list node
 */
public class ListNode 
{   	
    private Object value;
    private ListNode next;

    public ListNode(Object value) {
        this.value = value;
    }

    public Object getValue2() {
        return value;
    }
    
    public ListNode getNext() {
		return next;
	}

	public void setNext(ListNode next) {
		this.next = next;
	}

	
}
