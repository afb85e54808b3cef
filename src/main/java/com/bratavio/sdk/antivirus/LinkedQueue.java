package com.bratavio.sdk.antivirus;

/**
 * Circular linked queue with a sentinel head node. All operations are
 * synchronized on the queue instance.
 */
class LinkedQueue implements TaskQueue {

	/**
	 * The sentinel node's next link points back to it while the queue is empty. head == tail means
	 * empty.
	 */
	protected ListNode head, tail;

	/**
	 * Create a new empty LinkedQueue with a sentinel head and tail node
	 */
	public LinkedQueue() {
		head = tail = new ListNode(null);
		head.setNext(tail);
	}

	/**
	 * Returns true if the queue holds no elements
	 * @return boolean 
	 * 			true - if the queue is empty otherwise false
	 */
	@Override
	public synchronized boolean isEmpty() {
		return head == tail;
	}

	/**
	 * Appends a new node after the tail and links it back to the head.
	 * @param x
	 * 			Object type .
	 */
	@Override
	public synchronized void offer(Object x) {
		// The new node links back to head, which keeps the list circular.
		ListNode node = new ListNode(x);
		node.setNext(head);
		tail.setNext(node);
		tail = node;
	}

	/**
	 * Removes the first element and returns its value.
	 * 
	 * @return Object 
	 */
	@Override
	public synchronized Object poll() {
		ListNode node = head.getNext();
		head.setNext(node.getNext());
		// When the last element is removed, tail goes back to the sentinel so isEmpty() holds
		// again.
		if (head.getNext() == head)
			tail = head;
		return node.getValue2();
	}

	/**
	 * Returns the value of the first element without removing it.
	 * 
	 * @return Object
	 */
	@Override
	public synchronized Object peek() {
		// On an empty queue this reads the sentinel, which was built with null.
		return head.getNext().getValue2();
	}

}
