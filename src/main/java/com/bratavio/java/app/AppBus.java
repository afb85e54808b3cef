/*
 * A single process-wide EventBus, created eagerly and returned by getInstance.
 */
package com.bratavio.java.app;

import com.bratavio.java.bus.EventBus;

public class AppBus extends EventBus {

	private static final AppBus instance = new AppBus();
	
	public static final AppBus getInstance() {
		return instance;
	}
	
}
