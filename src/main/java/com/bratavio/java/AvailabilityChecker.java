package com.bratavio.java;

/**
 * Single query that reports whether something can be used right now.
 */
public interface AvailabilityChecker {
	public boolean isAvailable();
}
