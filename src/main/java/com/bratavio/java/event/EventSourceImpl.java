/*
 * Lazily creates and caches one EventBus per integer mode, so repeated getGateway calls with the
 * same mode return the same bus. getGateway is synchronized, so two threads cannot create two
 * buses for one mode. The connection callbacks do nothing.
 */
package com.bratavio.java.event;

import android.util.SparseArray;

import com.bratavio.java.ConnectionListener;
import com.bratavio.java.bus.EventBus;

public class EventSourceImpl implements ConnectionListener, EventGatewayFactory {

	private SparseArray<EventBus> gateways = new SparseArray<EventBus>();
	
	@Override
	public synchronized EventBus getGateway(int mode) {
		EventBus gateway = gateways.get(mode);
		if (gateway == null) {
			gateway = new EventBus();
			gateways.append(mode, gateway);
		}
		return gateway;
	}
	
	
	@Override
	public void onConnected() {
	
	}

	@Override
	public void onResult(int targetEvent, int returnValue) {
	}

	@Override
	public void onDisconnected() {
	}

}
