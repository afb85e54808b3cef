package com.bratavio.sdk.networkmonitor;

/**
 * Told by DataTracker when a data plan reaches one of its limits. Each call passes the plan that
 * the event belongs to.
 */
public interface DataPlanCallback
{
	/** The bill cycle of the plan has ended; a new cycle begins. */
	void onBillCycleChange(IndividualNetworkPlanSettings plan);

	/** Usage in the bill cycle has reached the plan's data limit. */
	void onPlanOver(IndividualNetworkPlanSettings plan);

	/** Usage has reached the plan's alert threshold (the daily limit). */
	void onThresholdCrossed(IndividualNetworkPlanSettings plan);

	/** Received bytes have reached the plan's rx value. */
	void onRxCrossed(IndividualNetworkPlanSettings plan);

	/** Sent bytes have reached the plan's tx value. */
	void onTxCrossed(IndividualNetworkPlanSettings plan);
}
