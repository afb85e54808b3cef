/*
 * Copies an ApplicationThreat's name, kind, time, action and extra into a new threat that also
 * carries an integer priority.
 */
package com.bratavio.platform.services;

import com.bratavio.sdk.antivirus.ApplicationThreat;

class PrioritizedThreat extends ApplicationThreat {

	public PrioritizedThreat(ApplicationThreat result, int priority) {
		super(result, result.getVirusName(), result.getThreatKind(), result.getTime(),
				result.getAction(), result.getExtra());
		this.priority = priority;
	}

	public int priority;
}
