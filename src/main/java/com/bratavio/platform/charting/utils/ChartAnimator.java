package com.bratavio.platform.charting.utils;

/**
 * Share (0..1) of the bars' height drawn while an animation runs; 1 when none does.
 */
public class ChartAnimator {

	private float phaseY = 1f;

	public float getPhaseY() {
		return phaseY;
	}
}
