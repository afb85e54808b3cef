/*
 * One registry entry: the handler, its ordering priority and the SubscriberRegistry that holds it.
 */
package com.bratavio.java.bus;

class Subscription {
	
	final SubscriberRegistry subscriber;

	private Handler2 handler;
	private int priority;
	
	public Subscription(SubscriberRegistry target, Handler2 handler, int priority) {
		this.subscriber = target;
		this.handler = handler;
		this.priority = priority;
	}

	public Handler2 getHandler() {
		return handler;
	}

	public int getPriority() {
		return priority;
	}

}
