package com.bratavio.platform.antitheft.backend;

/**
 * Result of trusting one SIM in TrustedSimController: whether it was newly added, the string
 * resource id of the result message and the SIM's label.
 */
final class QueueItem {

	final TrustedSimController owner;
	private final boolean enabled;
	private final int priority;
	private final String label;

	QueueItem(TrustedSimController owner, boolean enabled, int priority, String label) {
		this.owner = owner;
		this.enabled = enabled;
		this.priority = priority;
		this.label = label;
	}

	boolean isEnabled() {
		return enabled;
	}

	/** String resource id of the result message. */
	int getPriority() {
		return priority;
	}

	String getLabel() {
		return label;
	}
}
