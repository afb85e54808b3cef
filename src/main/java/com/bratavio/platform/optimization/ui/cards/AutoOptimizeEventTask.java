/*
 * Carries one bus event and its payload to the main thread, where run() hands both to the card's
 * handleQhEvent.
 */
package com.bratavio.platform.optimization.ui.cards;

class AutoOptimizeEventTask implements Runnable {
	final AutoOptimizeCard owner;
	final int event;
	final Object data;

	AutoOptimizeEventTask(AutoOptimizeCard owner, int event, Object data) {
		this.owner = owner;
		this.event = event;
		this.data = data;
	}

	@Override
	public void run() {
		owner.handleQhEvent(event, data);
	}
}
