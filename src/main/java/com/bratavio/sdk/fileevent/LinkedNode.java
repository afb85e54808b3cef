/*
 * Singly linked list node holding any object; its value is fixed at construction, while its
 * successor can be relinked at will.
 */
package com.bratavio.sdk.fileevent;

public class LinkedNode {
	private Object value;
	private LinkedNode next;

	public LinkedNode(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public LinkedNode getNext() {
		return next;
	}

	public void setNext(LinkedNode next) {
		this.next = next;
	}
}
