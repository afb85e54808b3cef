/*
 * FIFO queue with synchronized offer and poll; poll on an empty queue returns the sentinel's null
 * value.
 */
package com.bratavio.sdk.fileevent;

// Circular linked queue; the head node is a sentinel holding no value
class LinkedObjectQueue implements ObjectQueue {
    protected LinkedNode head = (this.tail = new LinkedNode(null));
    protected LinkedNode tail;

    public LinkedObjectQueue() {
        this.head.setNext(this.tail);
    }

    @Override
    public synchronized void offer(Object obj) {
        LinkedNode node = new LinkedNode(obj);
        node.setNext(this.head);
        this.tail.setNext(node);
        this.tail = node;
    }

    @Override
    public synchronized Object poll() {
        LinkedNode node;
        node = this.head.getNext();
        this.head.setNext(node.getNext());
        // Once only the sentinel remains, tail goes back to it; otherwise the next offer would
        // link after the node just removed.
        if (this.head.getNext() == this.head) {
            this.tail = this.head;
        }
        return node.getValue();
    }
}
