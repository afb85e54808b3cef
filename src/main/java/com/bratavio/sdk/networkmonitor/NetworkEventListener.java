package com.bratavio.sdk.networkmonitor;

/**
 * Listener for the network events
 *
 */
public interface NetworkEventListener {
		
	/**
	 * Method to handle onConnected event
	 * @param networkSettings
	 */
	void onConnected(IndividualNetworkPlanSettings networkSettings);
		
	/**
	 * Method to handle onDisconnected event
	 * @param networkSettings
	 */
	void onDisconnected(IndividualNetworkPlanSettings networkSettings);
		
	/**
	 * Method to handle onTypeChanged event
	 * @param networkSettings
	 */
	void onTypeChanged(IndividualNetworkPlanSettings networkSettings);
		
	/**
	 * Method to handle onTrafficUpdated event
	 * @param networkSettings
	 */
	void onTrafficUpdated(IndividualNetworkPlanSettings networkSettings);
	
	/**
	 * Method to handle onDataUpdated event
	 * @param networkSettings
	 */
	void onDataUpdated(IndividualNetworkPlanSettings networkSettings);
}
