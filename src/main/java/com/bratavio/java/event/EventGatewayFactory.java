/*
 * Supplies an EventBus for an integer id.
 */
package com.bratavio.java.event;

import com.bratavio.java.bus.EventBus;

public interface EventGatewayFactory {

	public EventBus getGateway(int id);
	
}
