package com.bratavio.platform.optimization;

/**
 * This class is supposed to hold the information regarding memory info
 * 
 *
 */
public class MemoryInfo {

	/* Total RAM of device in KB */
	public static long totalRam = 0;

	/* Currently available RAM in KB */
	public long availableRam;

	/* Percentage of device's RAM that is free */
	public int percent;

	/* User friendly state text for RAM */
	public String stateText;

	/* RAM state index (Low, Ok or Good) */
	public int stateLevel;

	/* Resource id for RAM state text */
	public int stateResId;

	/**
	 * Includes the shared static total, which reads 0 until some getMemoryInfo call has fetched
	 * it.
	 */
	@Override
	public String toString() {
		return "Total RAM [KB]=" + totalRam + ", Available RAM [KB]=" + availableRam
				+ ", Available RAM [%]=" + percent + ", RAM state=" + stateText;
	}
}
