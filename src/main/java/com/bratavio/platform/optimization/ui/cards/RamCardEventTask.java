/*
 * Holds one event code and its payload, and hands both to the settings fragment's processQhEvent
 * when run.
 */
package com.bratavio.platform.optimization.ui.cards;

class RamCardEventTask implements Runnable {
	final OptimizationSettingsFragment owner;
	final int event;
	final Object data;
	RamCardEventTask(OptimizationSettingsFragment owner, int event, Object data) {
		this.owner = owner;
		this.event = event;
		this.data = data;
	}
	
	@Override
	public void run() {
		owner.processQhEvent(event, data);
	}
}
