package com.bratavio.sdk.networkmonitor;

/**
 * Told by DataTracker when a data plan reaches one of its limits. Each call passes the plan that
 * the event belongs to.
 */
public interface AlarmEventRecorder
{
	/** The bill cycle of the plan has ended; a new cycle begins. */
	void addPlan(IndividualNetworkPlanSettings plan);

	/** Usage in the bill cycle has reached the plan's data limit. */
	void removePlan(IndividualNetworkPlanSettings plan);

	/** Usage has reached the plan's alert threshold (the daily limit). */
	void handlePlanExpired(IndividualNetworkPlanSettings plan);

	/** Received bytes have reached the plan's rx value. */
	void isBillCycleReset(IndividualNetworkPlanSettings plan);

	/** Sent bytes have reached the plan's tx value. */
	void isPlanExhausted(IndividualNetworkPlanSettings plan);
}
